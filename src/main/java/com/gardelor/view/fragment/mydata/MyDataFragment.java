/*
 * Builds the "my data" menu screen: one cached root view holds a ListView filled with six
 * localized labels through SimpleListAdapter. A click listener maps each row position to one
 * navigation call inherited from UDAGFragment. The title and identifier overrides name the screen
 * for its host.
 */
package com.gardelor.view.fragment.mydata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.portfolio.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyDataFragment extends UDAGFragment{
  /**
   * Root view kept across onCreateViewE calls so the layout is inflated only once.
   */
  private View view;

  @Override
  public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
    // The root view is kept across calls; on reuse it is detached from its old parent first when it
    // still has one, since a view that still has a parent cannot be added to the new container.
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_mydata, container, false);
    } else if (view.getParent() != null) {
      ((ViewGroup)view.getParent()).removeView(view);
    }

    getActivity().setProgressBarIndeterminateVisibility(false);
   
    // The order of these labels must match the position checks in onItemClick below; inserting or
    // moving a label shifts every later row onto a different target.
    List<String> elements = new ArrayList<String>();
    elements.add(getString(R.string.emaildata));
    elements.add(getString(R.string.accdata));
    elements.add(getString(R.string.paymentdata));
    elements.add(getString(R.string.adddata));
    elements.add(getString(R.string.change_pw));
    elements.add(getString(R.string.info_price));
    
    ListView lv_menu =  ((ListView)view.findViewById(R.id.lv_menu));
    lv_menu.setAdapter(new SimpleListAdapter(elements, getActivity()));
    
    lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			// Positions 0 to 5 follow the label order above, so row 2 (payment data) calls
			// goToPaymentData; any other position does nothing.
			if(position==0)
				goToEMailData(false);
			if(position==1)
				goToContactData(false);
			if(position==2)
				goToPaymentData(false,false);
			if(position==3)
				goToAddonData(false);
			if(position==4)
				goToChangePassword(false);
			if(position==5)
				goToPricelist(false);
			
		}
	});
    
    return view;
  }

  @Override
  public String getFragmentTitle() {
    return getString(R.string.mydata);
  }
  
  @Override
  public int getFragmentIdentifier() {
    return k_tablet_fragment_mydata;
  }
}
