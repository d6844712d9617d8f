/*
 * Shows a domain's subdomains as a list of rows, with an Edit/Finish/Delete button and a checkbox
 * for the wildcard-subdomain status. The three-argument constructor inflates the layout, wires the
 * buttons, builds one row per entry of domain.subdomains and sets the checkbox from the stored
 * status. Deleting first asks for the master password, then sends one request at a time: each
 * successful FETCH_DELETE_SUBDOMAIN response removes the head of delItems and calls deleteNext
 * until the queue is empty. Saving the wildcard status also asks for the password; its result
 * comes back through dataAvailable or dataError, which turn the controls that disableActions
 * switched off back on.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainSubdomain;
import com.gardelor.model.enums.WildcardSubdomainStatus;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.utils.Util;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PortfolioDomainConfigSubdomainOverview extends LinearLayout implements ICheckListener, IDataAvailable{

	private UDAGFragment parentFragment;
	private Context mContext;
	private View view;
	private Button btn_add;
	private Button btn_edit;
	private LinearLayout ll_subdomains;
	/**
	 * Rows currently shown, in the order of domain.subdomains; fillSubdomains rebuilds it, and the
	 * edit logic reads it to count checked rows.
	 */
	private List<UserDomainSubdomainListItem> listItems;
	/**
	 * When true, rows show their selection state and tapping a row does not open it; the edit
	 * button sets it and editOff clears it.
	 */
	private boolean editMode;
	private ISubdomainViewCallback viewCallback;
	
	//private content
	private UserDomain domain;
	/**
	 * Queue of subdomains still to delete; index 0 is the one whose request is in flight, so the
	 * list must not change while a delete response is pending.
	 */
	private List<UserDomainSubdomain> delItems;
	
	//wildcardfelder für form
	private CheckBox cb_wildcard;
	private Button btn_savewildcard;
	private Button btn_wildcardinfo;

	/**
	 * The framework constructors only call super and leave every field null; only the
	 * three-argument constructor inflates and wires the view.
	 */
	public PortfolioDomainConfigSubdomainOverview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public PortfolioDomainConfigSubdomainOverview(Context context)
	{
		super(context);
	}

	public PortfolioDomainConfigSubdomainOverview(UDAGFragment parent,UserDomain domain,ISubdomainViewCallback viewCallback) {
		super(parent.getActivity());
		this.parentFragment = parent;
		this.domain=domain;
		this.mContext = parentFragment.getActivity();
		this.viewCallback=viewCallback;
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 70));
		// Inflated without attaching so rows and checkbox can be filled first; the finished tree
		// is added by the addView at the end.
		view = LayoutInflater.from(mContext).inflate(R.layout.view_domain_subdomain_overview, this, false);
		btn_add=(Button) view.findViewById(R.id.btn_add);
		btn_edit=(Button) view.findViewById(R.id.btn_edit);
		ll_subdomains=(LinearLayout) view.findViewById(R.id.ll_subdomains);
		
		cb_wildcard=(CheckBox)view.findViewById(R.id.cb_wildcard);
		btn_savewildcard=(Button)view.findViewById(R.id.btn_wildcardsave);
		btn_wildcardinfo=(Button)view.findViewById(R.id.btn_wildcard_info);
		//OnClickListener
		btn_edit.setOnClickListener(new EditOnClickListener());
		btn_savewildcard.setOnClickListener(new SaveWildcardOnClickListener());
		btn_wildcardinfo.setOnClickListener(new InfoOnClickListener());
		//fullFill
		fillSubdomains();
		//wildcardcheck
		reloadWildcardState();
		
		addView(view);
	}
	
	public void fillSubdomains()
	{
		// Clearing both the views and listItems lets this run again after a deletion without
		// duplicating rows.
		ll_subdomains.removeAllViews();
		if(listItems == null)
		{
			listItems = new ArrayList<UserDomainSubdomainListItem>();
		}
		listItems.clear();
		// With no subdomains a placeholder text is shown instead, and listItems stays empty, so
		// any count of checked rows is zero.
		if(domain.subdomains.size()==0)
		{
			LinearLayout.LayoutParams ll_params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			ll_params.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.padding_top), 0, 0);
			TextView tv=new TextView(mContext);
			tv.setLayoutParams(ll_params);
			tv.setText(mContext.getText(R.string.no_subdomains));
			tv.setGravity(Gravity.LEFT);
			ll_subdomains.addView(tv);
		}
		else
		{
			for(UserDomainSubdomain subdomain : domain.subdomains)
			{
				addSubdomainRow(subdomain);
			}
		}
	}
	
	/**
	 * Each row gets this view as its check listener, so checking or unchecking a row calls toogle.
	 */
	private void addSubdomainRow(final UserDomainSubdomain subdomain)
	{
		UserDomainSubdomainListItem item = new UserDomainSubdomainListItem(mContext, subdomain, this.editMode,this);
		ll_subdomains.addView(item);
		item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// In edit mode a tap only changes the selection; outside it the callback opens the
				// tapped subdomain.
				if(!editMode)
				{
					viewCallback.setItem(subdomain);
				}
			}
		});
		listItems.add(item);
	}
	
	/**
	 * Counts the checked rows to set the edit button: with two rows checked it turns into a red
	 * Delete, and unchecking both turns it back into Finish.
	 */
	@Override
	public void toogle()
	{
		int count=0;
		for(UserDomainSubdomainListItem item:listItems)
		{
			if(item.isChecked())
			{
				count++;
			}
		}
		
		if(count>0)
		{
			setEditDelete();
		}
		else
		{
			setEditFinish();
		}
	}
	
	/**
	 * Greys out every action while a password prompt or a request is pending, so a second request
	 * cannot start before the first is answered.
	 */
	public void disableActions()
	{
		btn_add.setEnabled(false);
		btn_edit.setEnabled(false);
		btn_savewildcard.setEnabled(false);
		cb_wildcard.setEnabled(false);
		btn_add.setTextColor(getResources().getColor(R.color.light_grey));
		btn_edit.setTextColor(getResources().getColor(R.color.light_grey));
		btn_savewildcard.setTextColor(getResources().getColor(R.color.light_grey));
	}
	
	public void enableActions()
	{
		btn_add.setEnabled(true);
		btn_edit.setEnabled(true);
		btn_savewildcard.setEnabled(true);
		cb_wildcard.setEnabled(true);
		btn_add.setTextColor(Color.WHITE);
		btn_edit.setTextColor(Color.WHITE);
		btn_savewildcard.setTextColor(Color.WHITE);
	}

	/**
	 * Deny and cancel restore the controls and leave edit mode; allow collects the checked rows
	 * into delItems in list order and starts the delete chain.
	 */
	private void deleteSelected()
	{
		MasterPassword.checkMasterPassword(parentFragment.getActivity(), new IMasterPassword()
		{
			@Override
			public void deny() {
				parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.password_wrong));
				enableActions();
				editOff();
			}
			
			@Override
			public void cancel() {
				enableActions();
				editOff();
				parentFragment.buildDismissDialog(mContext.getString(R.string.password_cancel));
			}
			
			@Override
			public void allow() {
				delItems = new ArrayList<UserDomainSubdomain>();
				for(UserDomainSubdomainListItem item:listItems)
				{
					if(item.isChecked())
					{
						delItems.add(item.getSubdomain());
					}
				}
				deleteNext();
			}
		});
		
		
	}
	
	/**
	 * Shows the spinner on every step; once the queue is empty it restores the controls, leaves
	 * edit mode, rebuilds the rows from the updated domain and reports success.
	 */
	private void deleteNext()
	{
		
		if(parentFragment.getActivity() != null)
		{
			parentFragment.getActivity().setProgressBarIndeterminateVisibility(true);
		}
		if(delItems.size() == 0)
		{
			enableActions();
			editOff();
			fillSubdomains();
			if(parentFragment.getActivity() != null)
			{
				parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
			}
			parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.subdomain_delete_success));
		}
		else
		{
			UserDomainSubdomain item = delItems.get(0);
			// Only the head of the queue is sent; the next request waits until dataAvailable has
			// handled this response.
			CommunicationHandler.fetchDeleteSubdomain(this, item.domain.domainid, item.subdomainurl);
		}
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// On success the head is removed from the domain, the domain is saved, the local record is
		// deleted and the queue advances; with three rows checked this runs three times before
		// deleteNext reports success.
		if(identifier == Communication.FETCH_DELETE_SUBDOMAIN)
		{
			if(parentFragment.isSuccessful(data))
			{
				try
				{
					UserDomainSubdomain item = delItems.get(0);
					domain.subdomains.remove(item);
					domain.save();
					item.delete();
					delItems.remove(0);
					deleteNext();
				}
				catch(Exception ex)
				{
					parentFragment.showError(ex);
				}
				
			}
			else
			{
				enableActions();
				fillSubdomains();
				if(parentFragment.getActivity() != null)
				{
					parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
				}
				editOff();
			}
		}
		// The checkbox state is read again when the response arrives; it stays disabled while the
		// request runs, so it matches the value that was sent.
		if(identifier==Communication.FETCH_SAVE_WILDCARDSUBDOMAINSTATUS){
			// The spinner is cleared and the controls re-enabled only while the fragment still has
			// an activity.
			if(parentFragment.getActivity() != null)
			{
				parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			if(parentFragment.isSuccessful(data))
			{
				try
				{
					//save lokal wildcardstatus
					if(cb_wildcard.isChecked()){
						domain.wildcardsubdomainstatus = WildcardSubdomainStatus.ON;
					}else{
						domain.wildcardsubdomainstatus = WildcardSubdomainStatus.OFF;
					}
					domain.save();
					parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.subdomainwildcard_save_success));
					reloadWildcardState();
				}
				catch(Exception ex)
				{
					parentFragment.showError(ex);
				}
				if(parentFragment.getActivity() != null)
				{
					// Hides any open soft keyboard, using the add button's window token.
					InputMethodManager imm = (InputMethodManager) parentFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btn_add.getWindowToken(), 0);
				}
			}
		}
		
	}
	
	/**
	 * An email-verification error stops the spinner and shows a dialog asking the user to verify;
	 * any other exception goes to showError.
	 */
	@Override
	public void dataError(Exception e)
	{
		if(e instanceof VerifyEMailException)
		{
			if(parentFragment.getActivity() != null)
			{
				parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			parentFragment.buildDismissDialog(this.getResources().getString(R.string.verify_email));
		}
		else
			parentFragment.showError(e);
	}

	/**
	 * Clears edit mode on every row and resets the button label to Edit; also used after password
	 * refusal and after a delete chain ends.
	 */
	private void editOff()
	{
		editMode = false;
		for(UserDomainSubdomainListItem item:listItems)
		{
			item.setEditMode(editMode);
		}
		setEditStart();
	}
	
	/**
	 * Acts as one button in three states: outside edit mode it enters it and shows Finish; in edit
	 * mode with nothing checked it leaves; with at least one row checked it disables the controls
	 * and starts deletion.
	 */
	private class EditOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
				if(editMode)
				{
					int count=0;
					for(UserDomainSubdomainListItem item:listItems)
					{
						if(item.isChecked())
						{
							count++;
						}
					}
					if(count>0)
					{
						disableActions();
						deleteSelected();
					}
					else
					{
						editOff();
					}
				}
				else
				{
					editMode = true;
					for(UserDomainSubdomainListItem item:listItems)
					{
						item.setEditMode(editMode);
					}
					setEditFinish();
				}
		}
	}
	
	/**
	 * Any status other than OFF, not only ON, leaves the checkbox checked.
	 */
	private void reloadWildcardState(){
		if(domain.wildcardsubdomainstatus == WildcardSubdomainStatus.OFF){
			cb_wildcard.setChecked(false);
		}else{
			cb_wildcard.setChecked(true);
		}
	}
	
	private void setEditFinish()
	{
		btn_edit.setText(mContext.getResources().getString(R.string.finish));
		Util.setBackground(getResources().getDrawable(R.drawable.blue_button_half), btn_edit);
	}
	
	private void setEditStart()
	{
		btn_edit.setText(mContext.getResources().getString(R.string.edit));
		Util.setBackground(getResources().getDrawable(R.drawable.blue_button_half), btn_edit);
	}
	
	private void setEditDelete()
	{
		btn_edit.setText(mContext.getResources().getString(R.string.delete));
		Util.setBackground(getResources().getDrawable(R.drawable.red_button_half), btn_edit);
	}
	
	/**
	 * Only swaps the reference; the rows and checkbox keep showing the old domain until
	 * fillSubdomains runs again.
	 */
	public void setUserDomain(UserDomain userDomain){
		this.domain=userDomain;
	}
	/**
	 * The value sent is the checkbox state at the moment of the click; controls stay disabled
	 * until the password is refused, cancelled or the server responds.
	 */
	private class SaveWildcardOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			disableActions();
			boolean desiredWildcardState = cb_wildcard.isChecked();
			if(desiredWildcardState){
				// The two branches differ only in the status sent and in the context passed to the
				// password prompt.
				MasterPassword.checkMasterPassword(mContext, new IMasterPassword() {
					@Override
					public void deny() {
						parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.password_wrong));
						enableActions();
					}
					@Override
					public void cancel() {
						enableActions();
						parentFragment.buildDismissDialog(mContext.getString(R.string.password_cancel));
					}
					@Override
					public void allow() {
						parentFragment.getActivity().setProgressBarIndeterminateVisibility(true);
						CommunicationHandler.fetchSaveWildcardSubdomain(PortfolioDomainConfigSubdomainOverview.this, domain.domainid, WildcardSubdomainStatus.ON);
					}
				});
			}else{
				MasterPassword.checkMasterPassword(parentFragment.getActivity(), new IMasterPassword() {
					@Override
					public void deny() {
						parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.password_wrong));
						enableActions();
					}
					@Override
					public void cancel() {
						enableActions();
						parentFragment.buildDismissDialog(mContext.getString(R.string.password_cancel));
					}
					@Override
					public void allow() {
						parentFragment.getActivity().setProgressBarIndeterminateVisibility(true);
						CommunicationHandler.fetchSaveWildcardSubdomain(PortfolioDomainConfigSubdomainOverview.this, domain.domainid, WildcardSubdomainStatus.OFF);
					}
				});
			}	
		}
	}
	/**
	 * Shows an explanatory dialog only; it changes no state.
	 */
	private class InfoOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.wildcardsubdomain_info));
		}
	}
}
