/*
 * Hosts the domain mail screens inside one ScrollView and switches between the overview list and
 * the add/edit form. The domain is read from TempHandler on each resume or refresh. Every switch
 * clears the scroll view and builds a new view, so no form input survives a switch. addShown
 * records which screen is shown, so that a back press leaves the form for the overview. The form
 * receives this fragment as its IMailViewCallback: dismissView reopens the overview, and setItem
 * opens the form with the given mail.
 */
package com.gardelor.view.fragment.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainMail;
import com.gardelor.view.fragment.UDAGFragment;

public class PortfolioDomainConfigMailFragment extends UDAGFragment implements IMailViewCallback {
	private UserDomain domain;
	private PortfolioDomainConfigMailOverview overview;
	private PortfolioDomainConfigMailAdd addview;
	private boolean addShown;
	
	private ScrollView sv_content;
	private View view;
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_portfolio_domain_config_mail;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.portfolio);
	}
	
    @Override
    public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        view = inflater.inflate(R.layout.fragment_portfolio_domain_config_mail_overview, container, false);
        
        sv_content = (ScrollView) view.findViewById(R.id.mail_config_content);
        
        return view;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        domain = TempHandler.getSelectedDomain();
        addOverviewScreen();
    }
    
    @Override
    public void onStart(){
        super.onStart();
    }
    
    @Override
    public void onDetach(){
        super.onDetach();
        // Drops both child views when detached; onResume builds the overview again from the
        // current domain.
        sv_content.removeAllViews();
        overview = null;
        addview = null;
    }
    
    private void addOverviewScreen(){
    	addShown = false;
    	sv_content.removeAllViews();
    	overview = new PortfolioDomainConfigMailOverview(this, domain, this);
    	
    	// The overview's add button opens the form with a null mail, which puts it in add mode.
    	Button btn_add = (Button) overview.findViewById(R.id.btn_add);
    	btn_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				addAddScreen(null);				
			}
    	});
    	
    	sv_content.addView(overview);
    }
    
    private void addAddScreen(UserDomainMail mail){
    	addShown = true;
    	sv_content.removeAllViews();
    	addview = new PortfolioDomainConfigMailAdd(this, domain, mail, this);
    	
    	// Cancel is wired here, not in the form, so cancelling returns to a freshly built overview
    	// without any save.
    	Button btn_cancel = (Button) addview.findViewById(R.id.btn_cancel);
    	btn_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				addOverviewScreen();				
			}
    	});
    	
    	sv_content.addView(addview);
    }

	@Override
	public void dismissView() {
		addOverviewScreen();
	}

	@Override
	public void setItem(UserDomainMail mail) {
		addAddScreen(mail);
	}

	/**
	 * Returns true when the back press was used to leave the form; false lets the caller handle
	 * it.
	 */
	public boolean handleBackPressed() {
		boolean returnvalue=false;
		if(addShown){
			addOverviewScreen();
			returnvalue = true;
		}
		return returnvalue; 
	}

	public void refresh() {
        domain = TempHandler.getSelectedDomain();
		addOverviewScreen();
	}
}
