/*
 * Shows the stored user's contact details as a list of EditView rows and lets some of them be
 * edited. The edit button toggles editMode. Entering edit mode only switches the rows. Leaving it
 * re-checks via MasterPassword, collects the editable row values and sends them with
 * CommunicationHandler.fetchChangeUserData. When the server confirms, dataAvailable reads the same
 * rows again, copies the values into UserData, saves UserData and AppState, and rebuilds the list
 * from the saved data. Rows are identified throughout by the string resource id used as their
 * header.
 */
package com.gardelor.view.fragment.mydata;

import android.content.Context;
import android.graphics.Color;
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
import com.gardelor.model.data.Country;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.Degree;
import com.gardelor.model.enums.NewsletterMail;
import com.gardelor.model.enums.NewsletterPost;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

public class ContactFragment extends UDAGFragment implements IDataAvailable {
		
	private View view;
	private LinearLayout ll_rows;
	private Button btn_edit;
	/**
	 * Starts false, so the first button tap enters edit mode; only handleClick changes it.
	 */
	private boolean editMode;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_contact, container, false);
		this.ll_rows = (LinearLayout) view.findViewById(R.id.ll_rows);
		this.btn_edit = (Button) view.findViewById(R.id.btn_edit);
		this.btn_edit.setOnClickListener(new EditOnClickListener());
		
		initListView();
		return view;
	}
	
	/**
	 * Clearing first lets this run again after a successful save without duplicating rows. The
	 * third argument of each addRow marks whether the row can be edited, so company, degree, names
	 * and country stay read-only.
	 */
	private void initListView() {
		ll_rows.removeAllViews();
		try {
			UserData data = UserData.getUserData();
			
			addRow(R.string.reg_company, data.company, false);
			addRow(R.string.reg_title, data.title, true);
			addRow(R.string.reg_degree, data.degree, false);
			addRow(R.string.reg_firstname, data.firstname, false);
			addRow(R.string.reg_lastname, data.lastname, false);
			addRow(R.string.reg_street, data.street, true);
			addRow(R.string.reg_zip, data.zip, true);
			addRow(R.string.reg_city, data.city, true);
			// The country row shows the de_name of the Country found for the stored code, not the
			// code itself.
			addRow(R.string.reg_country, Country.getCountryByCode(data.country).de_name, false);
			addRow(R.string.reg_phone, data.phone, true);
			addRow(R.string.reg_mobil, data.mobil, true);
			addRow(R.string.reg_fax, data.fax, true);
			addRow(R.string.reg_newslettermail, data.newslettermail, true);
			addRow(R.string.reg_newsletterpost, data.newsletterpost, true);
		} catch (Exception e) {
			showError(e);
		}
		
	}
	
	private class EditOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Entering edit mode needs no check, but leaving it goes through validateForm before
			// handleClick sends anything.
			if (!editMode) {
				handleClick();
				
			} else {
				if (validateForm()) {
					handleClick();
				}
			}
		}
		
	}
	
	/**
	 * The header resource id doubles as the key that handleClick and dataAvailable use to read
	 * each row back. A second row with the same header would overwrite the first row's value in
	 * those loops.
	 */
	private void addRow(int header, Object detail, boolean canEdit) {
		TextView.OnEditorActionListener editorListener = null;
		// Only the fax row gets an editor listener; every other row just receives IME_ACTION_NEXT.
		if (header==R.string.reg_fax) {
			// the fax row is the last text input, so its editor action closes the keyboard
			editorListener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
			};
		}
		EditView view = new EditView(getActivity(), header, detail, canEdit, this, 0, EditorInfo.IME_ACTION_NEXT, null, editorListener);
		ll_rows.addView(view);
	}
	
	private void handleClick() { 
		// The flag flips before the branch, so true here means the user has just entered edit
		// mode.
		editMode = !editMode;
		if (editMode) {
			btn_edit.setText(getResources().getString(R.string.finish));
		} else {
			btn_edit.setText(getResources().getString(R.string.edit));
			
			// The edit button stays disabled until a password callback or the server reply
			// re-enables it.
			disableActions();
			MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword() {
				
				@Override
				public void deny() {
					enableActions();
					buildDismissDialog(getString(R.string.password_wrong));	
				}
				
				@Override
				public void cancel() {
					enableActions();
					buildDismissDialog(getString(R.string.password_cancel));
				}
				
				@Override
				public void allow() {
					try {
						// Degree comes from the stored UserData rather than from the rows, because
						// its row is not editable.
						Degree degree = UserData.getUserData().degree;
						
						String title = null;
						String street = null;
						String zipcode = null;
						String city = null;
						String country = null;
						String phonenumber = null;
						String mobil = null;
						String fax = null;
						NewsletterMail newslettermail = null;
						NewsletterPost newsletterpost = null;
						
						// Rows with headers not listed here, such as company and names, are
						// ignored. A variable with no matching row is sent as null.
						for (int i = 0;i < ll_rows.getChildCount();i++) {
							EditView child = (EditView) ll_rows.getChildAt(i);
							if (child.getHeader()==R.string.reg_title) title = (String) child.getValue();
							if (child.getHeader()==R.string.reg_street) street = (String) child.getValue();
							if (child.getHeader()==R.string.reg_zip) zipcode = (String) child.getValue();
							if (child.getHeader()==R.string.reg_city) city = (String) child.getValue();
							if (child.getHeader()==R.string.reg_country) country = (String) child.getValue();
							if (child.getHeader()==R.string.reg_phone) phonenumber = (String) child.getValue();
							if (child.getHeader()==R.string.reg_mobil) mobil = (String) child.getValue();
							if (child.getHeader()==R.string.reg_fax) fax = (String) child.getValue();
							if (child.getHeader()==R.string.reg_newslettermail) newslettermail = (NewsletterMail) child.getValue();
							if (child.getHeader()==R.string.reg_newsletterpost) newsletterpost = (NewsletterPost) child.getValue();
						}
						getActivity().setProgressBarIndeterminateVisibility(true);
						// The reply arrives in dataAvailable, or in dataError for failures.
						CommunicationHandler.fetchChangeUserData(ContactFragment.this, degree, title, street, zipcode, city, country, phonenumber, mobil,fax, newslettermail, newsletterpost);
					} catch (Exception e) {
						showError(e);
					}
				}
			});
		}
		
		// This runs right after checkMasterPassword is called, not inside its callbacks, so
		// leaving edit mode turns the rows read-only whether the check later allows, denies or is
		// cancelled.
		for (int i=0;i<ll_rows.getChildCount();i++) {
			EditView edit = (EditView) ll_rows.getChildAt(i);
			edit.setEditMode(editMode);
		}
	}
	
	private boolean validateForm() {
		return true;
	}
	
	@Override
	public void disableActions() {
		this.btn_edit.setEnabled(false);
		this.btn_edit.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		this.btn_edit.setEnabled(true);
		this.btn_edit.setTextColor(Color.WHITE);
	}
	
	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// Skips UI work when the fragment has been detached before the reply arrived.
		if (getActivity()!=null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			enableActions();
		}
		// Only replies to the contact-data request are handled; other identifiers are ignored
		// after the UI reset above.
		if (identifier == Communication.FETCH_CHANGE_USER_DATA) {
			boolean error = !isSuccessful(data);

			if (!error) {
				String title = null;
				String street = null;
				String zipcode = null;
				String city = null;
				String country = null;
				String phonenumber = null;
				String mobil = null;
				String fax = null;
				NewsletterMail newslettermail = null;
				NewsletterPost newsletterpost = null;
				
				try {
					// The rows still hold the edited values at this point, because they are only
					// rebuilt by initListView below, after UserData has been updated.
					for (int i = 0;i < ll_rows.getChildCount();i++) {
						EditView child = (EditView) ll_rows.getChildAt(i);
						if (child.getHeader()==R.string.reg_title) title = (String) child.getValue();
						if (child.getHeader()==R.string.reg_street) street = (String) child.getValue();
						if (child.getHeader()==R.string.reg_zip) zipcode = (String) child.getValue();
						if (child.getHeader()==R.string.reg_city) city = (String) child.getValue();
						if (child.getHeader()==R.string.reg_country) country = (String) child.getValue();
						if (child.getHeader()==R.string.reg_phone) phonenumber = (String) child.getValue();
						if (child.getHeader()==R.string.reg_mobil) mobil = (String) child.getValue();
						if (child.getHeader()==R.string.reg_fax) fax = (String) child.getValue();
						if (child.getHeader()==R.string.reg_newslettermail) newslettermail = (NewsletterMail) child.getValue();
						if (child.getHeader()==R.string.reg_newsletterpost) newsletterpost = (NewsletterPost) child.getValue();
					}
					AppState appState = AppState.getAppState();
					UserData information = UserData.getUserData();
					information.title = title;
					information.street = street;
					information.zip = zipcode;
					information.city = city;
					information.country = country;
					information.phone = phonenumber;
					information.fax = fax; 
					information.mobil = mobil;
					information.newslettermail = newslettermail;
					information.newsletterpost = newsletterpost;
					// UserData is saved before AppState, and both are saved before the list is
					// rebuilt, so the rebuilt rows show the newly stored values.
					information.save();
					appState.save();
					initListView();
					buildDismissDialog(getString(R.string.successful_message));
				}catch (Exception e) {
					showError(e);
				}
			}
		} 
	}

	@Override
	public void dataError(Exception cause) {
		// A VerifyEMailException gets its own message and re-enables the button here. Every other
		// failure is left to showError alone.
		if (cause instanceof VerifyEMailException) {
			if (getActivity()!=null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			buildDismissDialog(getResources().getString(R.string.verify_email));
		} else {
			showError(cause);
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
