/*
 * Shows a login form and, when the user taps login with a non-empty email, sends the email and
 * password through CommunicationHandler.fetchLogin with this fragment as the callback. The handler
 * answers on dataAvailable or dataError, and both hide the progress spinner and restore the
 * buttons that the click disabled. On a successful response the email, the Util.encrypt result of
 * the password and both checkbox choices go into the shared AppState singleton and TempHandler. A
 * confirmation dialog then either finishes the activity or opens the dashboard, depending on the
 * backToDashboard flag read when the view was created.
 */
package com.gardelor.view.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.AppState;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.utils.Util;

import org.json.JSONObject;

public class LoginFragment extends UDAGFragment implements IDataAvailable {
	
	private View view;
	private EditText et_email;
	private EditText et_password;
	private CheckBox cb_save;
	private CheckBox cb_masterpw;
	private Button btn_login;
	private Button btn_new;
	/**
	 * Decides where the success dialog leads: true opens the dashboard, false finishes the hosting
	 * activity.
	 */
	private boolean backToDashboard;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_login, container, false);		
		et_email = (EditText)view.findViewById(R.id.et_email);
		et_password = (EditText)view.findViewById(R.id.et_password);
		btn_login = (Button)view.findViewById(R.id.btn_login);
		btn_new = (Button)view.findViewById(R.id.btn_register);
		cb_save = (CheckBox)view.findViewById(R.id.cb_savelogin);
		cb_masterpw = (CheckBox)view.findViewById(R.id.cb_masterpw);	
		
	    // Wenn wieder zum Dashboard zurückgekehrt werden soll
		backToDashboard = false;
		// An intent extra takes precedence over the fragment arguments, so both ways of starting
		// this screen read the same flag; without the extra, getArguments() must not be null here.
		if (getActivity().getIntent().hasExtra("k_backToDashboard"))
			backToDashboard = getActivity().getIntent().getBooleanExtra("k_backToDashboard",false);
		else
			backToDashboard = getArguments().getBoolean("k_backToDashboard");
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the email is required; an empty password is still sent to the server.
				if (LoginFragment.this.et_email.getText().length() == 0)
					buildDismissDialog(getString(R.string.no_email));
				else {
					// The buttons stay disabled until dataAvailable or dataError turns them back
					// on, so no second login request starts while one is pending.
					disableActions();
					getActivity().setProgressBarIndeterminateVisibility(true);
					CommunicationHandler.fetchLogin(LoginFragment.this, et_email.getText().toString(), et_password.getText().toString());
				}
			}
		});
		
		TextView tv = (TextView)view.findViewById(R.id.tv_forgot_pw);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginFragment.this.goToPWForget(false);
			}
		});
		
		btn_new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginFragment.this.goToRegister(false);
			}
		});
		
		return view;
	}
	
	@Override
	public void disableActions() {
		btn_login.setEnabled(false);
		btn_new.setEnabled(false);
		
		btn_login.setTextColor(getResources().getColor(R.color.light_grey));
		btn_new.setTextColor(getResources().getColor(R.color.light_grey));
	}
	
	@Override
	public void enableActions() {
		btn_login.setEnabled(true);
		btn_new.setEnabled(true);
		
		btn_login.setTextColor(Color.WHITE);
		btn_new.setTextColor(Color.WHITE);
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.login);
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// The response can arrive after the fragment has left its activity, when getActivity()
		// returns null; the UI updates are skipped in that case.
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			enableActions();
		}
		
		// Only a successful response changes the stored state; otherwise the method ends after
		// restoring the buttons.
		boolean successful = isSuccessful(data);
		try {
			if (successful) {
				// The password is read from the field again when the response arrives, and the
				// result of Util.encrypt is what AppState and TempHandler keep.
				String encryptedPassword = Util.encrypt(et_password.getText().toString());
				final AppState state = AppState.getAppState();
				state.loginAsUser = true;
				state.email = et_email.getText().toString();
				state.password = encryptedPassword;		                        
				TempHandler.setSaveEmail(state.email);
				TempHandler.setSavePw(encryptedPassword);
                
				if(cb_save.isChecked())
					state.saveLogin = true;
				else
					state.saveLogin = false;
				
				// The mapping is inverted: a checked master-password box stores
				// masterpasswordDisable as false, and an unchecked one stores true.
				if(cb_masterpw.isChecked())
					state.masterpasswordDisable = false;
				else
					state.masterpasswordDisable = true;
					
				// Persisting happens once, after every AppState field above has been set.
				state.save();
				
				if (getActivity() != null) {
					buildDismissDialog(getString(R.string.login_success), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        	dialog.cancel();
				        	// The dialog is cancelled first, then navigation follows the flag read
				        	// in onCreateViewE.
				        	if (!backToDashboard) {
				        		if (getActivity() != null)
				        			getActivity().finish();
				        	} else
				        		goToDashboard();
				        }
				    });
				}
			}
		} catch (Exception e) {
			showError(e);
		}
	}
	
	@Override
	public void dataError(Exception e) {
		// A VerifyEMailException stops the spinner, re-enables the buttons and shows the
		// verify-email hint; every other exception is passed to showError as is.
		if (e instanceof VerifyEMailException) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			
			buildDismissDialog(getResources().getString(R.string.verify_email));
		} else
			showError(e);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_login;
	}
}
