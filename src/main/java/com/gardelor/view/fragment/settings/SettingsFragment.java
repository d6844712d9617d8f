/*
 * Shows the settings screen, which offers either a login button or the logout and master password
 * controls, depending on whether the app is logged in as a user. onCreateViewE inflates the layout
 * and wires the two buttons. onResume refreshes visibility and the checkbox from AppState each
 * time the fragment resumes. Logout clears the saved login and user data and closes the activity.
 * Turning the master password on saves at once, but turning it off only saves after the password
 * check allows it.
 */
package com.gardelor.view.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.UserData;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

public class SettingsFragment extends UDAGFragment {
	
	private View view;
	/**
	 * These views are looked up once in onCreateViewE, and onResume and the listeners below rely
	 * on that having run first.
	 */
	private TextView tv_masterpassword;
	private CheckBox cb_masterpassword;
	private LinearLayout ll_logout;
	private LinearLayout ll_login;
	private View line1;
	private Button btn_logout;
	private Button btn_login;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception{
		view = inflater.inflate(R.layout.fragment_settings, container, false);
		
		tv_masterpassword = (TextView)view.findViewById(R.id.tv_masterpassword);
		ll_login = (LinearLayout)view.findViewById(R.id.ll_login);		
		ll_logout = (LinearLayout)view.findViewById(R.id.ll_logout);	
		line1 = view.findViewById(R.id.v_line1);	
		btn_logout = (Button)view.findViewById(R.id.btn_logout);	
		btn_login = (Button)view.findViewById(R.id.btn_login);	
		cb_masterpassword = (CheckBox)view.findViewById(R.id.cb_masterpassword);	

		btn_logout.setOnClickListener(new LogoutOnClickListener());
		btn_login.setOnClickListener(new LoginOnClickListener());

		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try {
			// Detach the listener so setting the initial state does not trigger it
			cb_masterpassword.setOnCheckedChangeListener(null);
			// Every view's visibility is set explicitly in both branches, so a resume after
			// logging in or out fully switches the layout.
			if(!AppState.getAppState().loginAsUser){
				tv_masterpassword.setVisibility(View.GONE);
				ll_logout.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);	
				cb_masterpassword.setVisibility(View.GONE);
				ll_login.setVisibility(View.VISIBLE);
			}else{
				ll_login.setVisibility(View.GONE);
				tv_masterpassword.setVisibility(View.VISIBLE);
				ll_logout.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				cb_masterpassword.setVisibility(View.VISIBLE);
			}
			
			// The checkbox shows the inverse of masterpasswordDisable: checked means the master
			// password is in force.
			if(!AppState.getAppState().masterpasswordDisable){
				cb_masterpassword.setChecked(true);
			}else{
				cb_masterpassword.setChecked(false);
			}
			// The listener is attached only after the initial state is set, so only later user
			// changes reach it.
			cb_masterpassword.setOnCheckedChangeListener(new OnMasterpasswordChangeListener());
			
		} catch (Exception e) {
			showError(e);
		}
	}	
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.settings);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_settings;
	}	
	
	private class LogoutOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				AppState tmpAppState = AppState.getAppState();
				// Both flags are saved before the user data is deleted, so if the delete throws,
				// the stored state already records the logout.
				tmpAppState.loginAsUser = false;
				tmpAppState.saveLogin = false;
				tmpAppState.save();
				UserData tmpUserData = UserData.getUserData();
				tmpUserData.delete();
				// Finishing the host activity closes the screen once logout succeeds.
				SettingsFragment.this.getActivity().finish();
			} catch (Exception e) {
				// Failures here are printed and shown; the activity stays open.
				e.printStackTrace();
				showError(e);
			}
		}
	}
	
	private class LoginOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			SettingsFragment.this.goToLogin(false, true);
		}
	}
	
	
	private class OnMasterpasswordChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Re-enabling needs no password check and is saved immediately.
			if(isChecked){
				try {
					AppState tmpAppState = AppState.getAppState();
					tmpAppState.masterpasswordDisable = false;
					tmpAppState.save();					
				} catch (Exception e) {
					SettingsFragment.this.showError(e);
				}				
			}else{
				// Disabling the master password requires entering it first
				MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword(){

					@Override
					public void deny() {
						// The listener is still attached, so this call runs onCheckedChanged again
						// with isChecked true, which saves masterpasswordDisable as false before
						// the dialog appears.
						cb_masterpassword.setChecked(true);
						SettingsFragment.this.buildDismissDialog(SettingsFragment.this.getString(R.string.password_wrong));				
					}

					@Override
					public void cancel() {
						// Cancelling is handled like a wrong password and differs only in the
						// message shown.
						cb_masterpassword.setChecked(true);
						SettingsFragment.this.buildDismissDialog(SettingsFragment.this.getString(R.string.password_cancel));					
					}

					@Override
					public void allow() {
						try {
							AppState tmpAppState = AppState.getAppState();
							// The disabled state is persisted only on this path, after the
							// password has been accepted.
							tmpAppState.masterpasswordDisable = true;
							tmpAppState.save();							
							SettingsFragment.this.buildDismissDialog(SettingsFragment.this.getString(R.string.successful_message));
						} catch (Exception e) {
							SettingsFragment.this.showError(e);
						}						
					}
					
				});						
			}	
		}

	}
}
