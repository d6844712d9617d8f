/*
 * Lets the user request a password reset. When the email is not empty, the send button disables
 * itself, the activity's progress spinner appears, and CommunicationHandler.fetchResetPassword
 * runs with this fragment as the callback. dataAvailable stops the spinner, re-enables the button
 * and, on success, shows a dialog that names the email. Closing that dialog pops the back stack in
 * dual-pane layout or finishes the activity otherwise. Errors go straight to showError.
 */
package com.gardelor.view.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;

import org.json.JSONObject;

public class PasswordForgetFragment extends UDAGFragment implements IDataAvailable {
	
	private View view;
	private EditText et_email;
	private Button btn_send;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_pw_forget, container, false);
		et_email = (EditText)view.findViewById(R.id.et_email);
		btn_send = (Button)view.findViewById(R.id.btn_pw_forget);
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PasswordForgetFragment.this.et_email.getText().toString().length() > 0) {
					// Disabling the button keeps a second request from starting until
					// dataAvailable runs; unlike disableActions, the text colour is left
					// unchanged.
					btn_send.setEnabled(false);
					getActivity().setProgressBarIndeterminateVisibility(true);
					CommunicationHandler.fetchResetPassword(PasswordForgetFragment.this, PasswordForgetFragment.this.et_email.getText().toString());
				} else 
					buildDismissDialog(getString(R.string.no_email));
			}
		});
		
		return view;
	}
	
	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(false);
		
		// The button is re-enabled whatever the result, so the user can try again after an
		// unsuccessful response.
		btn_send.setEnabled(true);
		
		// A screen already left shows no dialog.
		if (isSuccessful(data) && getActivity() != null)
			buildDismissDialog(String.format(getString(R.string.success_reset_pw), et_email.getText().toString()), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.cancel();
		        	// In dual-pane layout only this back-stack entry is removed and the activity
		        	// stays; in single-pane layout the whole activity ends.
		        	if (isDualPane())
		        		getFragmentManager().popBackStack();
		        	else
		        	if (getActivity() != null)
		        		getActivity().finish();
		        }
		    });
	}

	@Override
	public void dataError(Exception e) {
		showError(e);		
	}
	
	public String getFragmentTitle() {
		return getString(R.string.forgot_pw);
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_pw_forget;
	}

	@Override
	public void disableActions() {
		btn_send.setEnabled(false);
		// The grey text marks the disabled state, and enableActions sets it back to white.
		btn_send.setTextColor(getResources().getColor(R.color.light_grey));
	}
	
	@Override
	public void enableActions() {
		btn_send.setEnabled(true);
		btn_send.setTextColor(Color.WHITE);
	}

}
