/*
 * Lets the user change their account password. The save button first checks that both new-password
 * fields match and that the new password has at least 6 characters. It then sends the old
 * password, the new password and the stored user id through CommunicationHandler, with this
 * fragment as the callback. When the server reports success, dataAvailable passes the new password
 * through Util.encrypt and stores the result in AppState and TempHandler. The save button stays
 * disabled from the tap until validation fails or the server answers.
 */
package com.gardelor.view.fragment.mydata;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.UserData;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

public class ChangePasswordFragment extends UDAGFragment implements IDataAvailable {

	/**
	 * Kept so the click listener and dataAvailable can look up the password fields after
	 * onCreateViewE has returned.
	 */
	private View view;
	private Button btn_save;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_changepassword, container, false);
		this.btn_save = (Button) view.findViewById(R.id.btn_save);
		this.btn_save.setOnClickListener(new SaveOnClickListener());
		return view;
	}
	
	private class SaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Disabled before validation starts. Each validation failure re-enables the button
			// itself, while the request path leaves it disabled until dataAvailable runs.
			disableActions();
			TextView tv_oldPw  = (TextView) view.findViewById(R.id.et_pw_old);
			TextView tv_newPw  = (TextView) view.findViewById(R.id.et_pw_new);
			TextView tv_newPwA = (TextView) view.findViewById(R.id.et_pw_new_again);
			// Example: "secret1" typed in both new fields passes this check and the length check,
			// but "abc" in both passes here and then fails the minimum of 6 characters below.
			if (tv_newPwA.getText().toString().equals(tv_newPw.getText().toString())) {
				if (tv_newPw.getText().toString().length()>=6) {							
					try {
						String oldPassword = tv_oldPw.getText().toString();
						String newPassword = tv_newPw.getText().toString();
						String userid      = UserData.getUserData().userid;
						ChangePasswordFragment.this.getActivity().setProgressBarIndeterminateVisibility(true);
						// Passing this fragment as the listener routes the server reply to
						// dataAvailable or dataError.
						CommunicationHandler.fetchChangePassword(ChangePasswordFragment.this, oldPassword, newPassword, userid);
					} catch (Exception e) {
						showError(e);
					}
				} else {					
					buildDismissDialog(getString(R.string.error_set_to_short));
					enableActions();
				}
			} else {
				buildDismissDialog(getString(R.string.error_not_match));
				enableActions();
			}
		}
	}
	
	@Override
	public void disableActions() {
		this.btn_save.setEnabled(false);
		this.btn_save.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		this.btn_save.setEnabled(true);
		this.btn_save.setTextColor(Color.WHITE);
	}
	
	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// getActivity is null once the fragment is detached, so UI resets are skipped rather than
		// failing when a late reply arrives.
		if (getActivity()!=null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			enableActions();
		}
		if (identifier == Communication.FETCH_CHANGE_USER_PASSWORD) {
			if (isSuccessful(data)) {
				if (getActivity() != null) {
					try {
						// The new password is not kept from the click, so it is read again from
						// the field, which must still hold the submitted text.
						TextView tv_newPw  = (TextView) ChangePasswordFragment.this.view.findViewById(R.id.et_pw_new);
						String encryptedPassword = Util.encrypt(tv_newPw.getText().toString());
						
						AppState appState = AppState.getAppState();
						appState.password = encryptedPassword;
						// The same derived value goes to both AppState and TempHandler before
						// AppState is persisted.
						TempHandler.setSavePw(encryptedPassword);
						appState.save();
					} catch (Exception e) {
						showError(e);
					}
					// Shown even if storing the password threw, in which case showError has
					// already run.
					buildDismissDialog(getString(R.string.successful_message));
				}
			}
		}
	}

	@Override
	public void dataError(Exception cause) {
		showError(cause);
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.change_pw);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_changepassword;
	}
}
