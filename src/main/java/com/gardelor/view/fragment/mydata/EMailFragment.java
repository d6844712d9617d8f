/*
 * Shows the customer's e-mail address, plus any pending new address, as EditView rows in ll_rows,
 * and lets the user request a change. The button and the keyboard action both go through
 * handleClick, which flips editMode and puts every row into the new mode. Leaving edit mode needs
 * a valid form, then a master password check, and only then sends the change request through
 * CommunicationHandler. The reply comes back in dataAvailable or dataError. On success the pending
 * address is saved to UserData and the rows are rebuilt.
 */
package com.gardelor.view.fragment.mydata;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.UserData;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

/**
 * View: Displays the E-Mail address of the customer and a hint if a email-change is currently pending
 * 
 * (The user can request a change.)
 * 
 */
public class EMailFragment extends UDAGFragment implements IDataAvailable {
	/**
	 * Holds one EditView per row; validateForm, handleClick and dataAvailable search its children
	 * for the reg_email header to read the entered address.
	 */
	private LinearLayout ll_rows;
	private View view;
	private Button btn_edit;
	/**
	 * True while the rows show input widgets; only handleClick flips it, and the button label
	 * follows it.
	 */
	private boolean editMode;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_email, container, false);
		
		ll_rows = (LinearLayout) view.findViewById(R.id.ll_rows);
		btn_edit = (Button) view.findViewById(R.id.btn_edit);
		
		btn_edit.setOnClickListener(new EditOnClickListener());
		
		initListView();
		
		return view;
	}

	private void initListView() {
		// Clears old rows, so a rebuild after a successful change shows the new pending address
		// without duplicating rows.
		ll_rows.removeAllViews();
		try {
			UserData userData = UserData.getUserData();
			// Only this row is editable (canEdit true); validateForm and handleClick locate it by
			// its header.
			addRow(R.string.reg_email, AppState.getAppState().email, true);
			// The second, read-only row appears only while a change awaits verification.
			if(userData.emailtoverify != null) {
				addRow(R.string.reg_email_in_validation, userData.emailtoverify, false);
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Builds an EditView which will processed on submit
	 */
	private void addRow(int header, Object detail, boolean canEdit) {
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // 99 is the same id passed to EditView as its IME action id, so this matches the
			    // keyboard's finish key; other actions return false and keep their default
			    // handling.
			    if(actionId == 99) {
			    	if(validateForm()) {
			    		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						handleClick();
			    	}
			        return true;
			    }
			    return false;
			}
		};
		
		EditView view = new EditView(getActivity(), header, detail, canEdit, this, 99, EditorInfo.IME_ACTION_GO, getString(R.string.finish), onEditorActionListener);
		ll_rows.addView(view);
	}


	/**
	 * Toggles the edit mode; leaving the edit mode requires a valid form
	 */
	private class EditOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Entering edit mode needs no check; leaving it saves, so it happens only when the
			// form is valid.
			if (editMode) {
				if(validateForm()) {
					handleClick();
				}
			} else {
				handleClick();
			}
		}
	}
	
	private boolean validateForm() {
		// Rejects addresses shorter than three characters after trimming, and addresses equal to
		// the current or pending one; for example " a@b " becomes "a@b", length 3, and passes. If
		// reading the stored data throws, the error is shown and the form still counts as valid.
		String sendMail = null;

		for (int i = 0; i < ll_rows.getChildCount(); i++) {
			EditView child = (EditView) ll_rows.getChildAt(i);
			if (child.getHeader() == R.string.reg_email) {
				sendMail = (String) child.getValue();
			}
		}
		sendMail = sendMail.trim();
		try {
			UserData userdata = UserData.getUserData();
			AppState appState = AppState.getAppState();
			if(sendMail == null || sendMail.length() < 3) {
				buildDismissDialog(getString(R.string.no_email));
				return false;
			} else if((userdata.emailtoverify != null && userdata.emailtoverify.equals(sendMail)) || appState.email.equals(sendMail)) {
				buildDismissDialog(getString(R.string.email_is_equals));
				return false;
			}
		} catch (Exception e) {
			showError(e);
		}
		return true;
	}
	
	private void handleClick() {
		// Toggles first, so editMode false below means the user has just left edit mode and the
		// address must be saved.
		editMode = !editMode;
		// in edit mode button gets renamed
		if (!editMode) {
			btn_edit.setText(getResources().getString(R.string.edit));
						
			// add MasterPassword Security
			disableActions();
			String sendMail = null;
			for (int i = 0; i < ll_rows.getChildCount(); i++) {
				EditView child = (EditView) ll_rows.getChildAt(i);
				if (child.getHeader() == R.string.reg_email) {
					sendMail = (String) child.getValue();
				}
			}
			try {
				// Copied into a final local so the anonymous callback can use it, trimmed like the
				// one validateForm checked.
				final String toSave = sendMail.trim();
				// checkMasterPassword calls back deny, cancel or allow, and only allow sends the
				// request. The button, disabled just above, is re-enabled by deny, cancel,
				// dataAvailable, or dataError with a VerifyEMailException.
				MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword() {
					public void deny() {
						enableActions();
						buildDismissDialog(getString(R.string.password_wrong));
					}
					
					public void cancel() {
						enableActions();
						buildDismissDialog(getString(R.string.password_cancel));
					}
					
					public void allow() {
						try {
							getActivity().setProgressBarIndeterminateVisibility(true);
							CommunicationHandler.fetchChangeEMail(EMailFragment.this, toSave);
						} catch (Exception e) {
							showError(e);
						}
					}
				});
			} catch (Exception e) {
				showError(e);
			}
			
		} else {
			btn_edit.setText(getResources().getString(R.string.finish));
		}

		// Rebuilds every row for the new mode; the address was read above, before this loop
		// replaces the EditText with a TextView.
		for (int i = 0; i < ll_rows.getChildCount(); i++) {
			EditView edit = (EditView) ll_rows.getChildAt(i);
			edit.setEditMode(editMode);
		}
	}

	/**
	 * Disables the button
	 */
	public void disableActions() {
		btn_edit.setEnabled(false);
		btn_edit.setTextColor(getResources().getColor(R.color.light_grey));
	}

	/**
	 * Enables the button
	 */
	public void enableActions() {
		btn_edit.setEnabled(true);
		btn_edit.setTextColor(android.graphics.Color.WHITE);
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// The fragment may be detached when the reply arrives, so the UI resets are skipped then.
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			enableActions();
		}
		if (identifier == Communication.FETCH_CHANGE_EMAIL_DATA) {
			if(isSuccessful(data)) {
				String sendMail = null;
				try {
					// Reads the address from the row again; getValue still returns the last edited
					// text because leaving edit mode does not clear the stored input widget.
					for (int i = 0; i < ll_rows.getChildCount(); i++) {
						EditView child = (EditView) ll_rows.getChildAt(i);
						if (child.getHeader() == R.string.reg_email) {
							sendMail = (String) child.getValue();
						}
					}
					
					UserData userdata = UserData.getUserData();
					// Stores the pending address, then rebuilds the rows so the in-validation row
					// shows it.
					userdata.emailtoverify = sendMail.trim();
					userdata.save();
					initListView();
					buildDismissDialog(getString(R.string.successful_message_email));
				} catch(Exception e) {
					showError(e);
				}
			}
		}
	}

	@Override
	public void dataError(Exception e) {
		// Only a VerifyEMailException resets the progress indicator and button here; other errors
		// go straight to showError.
		if(e instanceof VerifyEMailException) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			buildDismissDialog(getResources().getString(R.string.verify_email));
		} else {
			showError(e);
		}
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.mydata);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_mydata_contact;
	}
}
