/*
 * Shows the user's additional identity and tax data as a column of editable rows and sends edits
 * to the server after a master-password check. initListView fills the rows from the stored
 * UserData. The edit button toggles every row between viewing and editing, and leaving edit mode
 * collects the row values and sends them through CommunicationHandler. The reply arrives in
 * dataAvailable or dataError, and on success the same row values are written into UserData, saved,
 * and the rows are rebuilt from it. The edit button is disabled while a request is outstanding.
 */
package com.gardelor.view.fragment.mydata;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserData;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

public class AddonFragment extends UDAGFragment implements IDataAvailable {

	private View view;
	/**
	 * False while the rows are read-only; each press of the edit button flips it, and the button
	 * label and every row's edit state follow it.
	 */
	private boolean editMode;
	private Button btn_edit;
	/**
	 * Holds only EditView children added by addRow; the loops below cast every child to EditView
	 * and tell fields apart by header resource id.
	 */
	private LinearLayout ll_rows;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_addon, container, false);

		ll_rows = (LinearLayout) view.findViewById(R.id.ll_rows);
		btn_edit = (Button) view.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new EditOnClickListener());

		initListView();

		return view;
	}

	/**
	 * Clears and refills the rows, so a call after a save shows the stored values instead of
	 * leftover edits; the two rows with a null detail carry only a header text. A failure reading
	 * UserData goes to showError and leaves only the rows added so far.
	 */
	private void initListView() {

		ll_rows.removeAllViews();
		try {
			UserData userData = UserData.getUserData();

			addRow(R.string.add_data1, null, true);
			addRow(R.string.identity_card, userData.identitycardnumber, true);
			addRow(R.string.birthday, userData.birthday, true);
			addRow(R.string.handelsreg, userData.handelregnr, true);
			addRow(R.string.ust_id, userData.ustid, true);
			addRow(R.string.add_data2, null, true);
			addRow(R.string.icm_number, userData.icmnumber, true);
		} catch (Exception e) {
			showError(e);
		}

	}

	/**
	 * Wraps one value in an EditView bound to this fragment and appends it; the header resource id
	 * given here is what the later loops compare against to know which field a row holds.
	 */
	private void addRow(int header, Object detail, boolean canEdit) {

		OnEditorActionListener onEditorActionListener = null;
		if (header == R.string.icm_number) {
			// the last row hides the keyboard on its editor action
			onEditorActionListener = new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Returning true marks the action as handled.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
			};
		}
		EditView view = new EditView(getActivity(), header, detail, canEdit,
				this, 0, EditorInfo.IME_ACTION_NEXT, null, onEditorActionListener);
		ll_rows.addView(view);

	}

	/**
	 * Entering edit mode only relabels the button, and leaving it starts the save. The rows' edit
	 * state is switched at the end of onClick straight away, without waiting for the password
	 * answer, so after a refused password the rows are read-only again.
	 */
	private class EditOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			editMode = !editMode;
			if (editMode) {
				btn_edit.setText(getResources().getString(R.string.finish));
			} else {
				btn_edit.setText(getResources().getString(R.string.edit));

				// The button stays disabled until deny, cancel or a server answer calls
				// enableActions.
				disableActions();
				MasterPassword.checkMasterPassword(getActivity(),
						new IMasterPassword() {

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
								// Each value starts as null, so a field with no matching row is
								// sent as null.
								String identitycard = null;
								String handelregnr = null;
								String ustid = null;
								String birthday = null;
								String icmnumber = null;
								try {
									for (int i = 0; i < ll_rows
											.getChildCount(); i++) {
										EditView child = (EditView) ll_rows
												.getChildAt(i);
										if (child.getHeader() == R.string.identity_card) {
											identitycard = (String) child
													.getValue();
										}
										if (child.getHeader() == R.string.icm_number) {
											icmnumber = (String) child
													.getValue();
										}
										if (child.getHeader() == R.string.birthday) {
											// dd.mm.yyyy is sent as yyyymmdd
											String[] birthday_ar = ((String) child
													.getValue()).split("\\.");
											// "24.12.1980" becomes "19801224"; the row's own
											// yyyyMMdd value (no dots) is sent as it is.
											if (birthday_ar.length == 3) {
												birthday = birthday_ar[2]
														+ birthday_ar[1]
														+ birthday_ar[0];
											} else
												birthday = (String) child.getValue();
										}
										if (child.getHeader() == R.string.handelsreg) {
											handelregnr = (String) child
													.getValue();
										}
										if (child.getHeader() == R.string.ust_id) {
											ustid = (String) child.getValue();
										}
									}

									// The spinner is turned off again in dataAvailable, or in
									// dataError for a VerifyEMailException.
									getActivity()
											.setProgressBarIndeterminateVisibility(
													true);
									CommunicationHandler
											.fetchChangeAdditionaldata(
													AddonFragment.this,
													identitycard, birthday,
													icmnumber, handelregnr,
													ustid);
								} catch (Exception e) {
									showError(e);
								}
							}
						});

			}

			// Runs in both directions, right after the password check has been requested.
			for (int i = 0; i < ll_rows.getChildCount(); i++) {
				EditView edit = (EditView) ll_rows.getChildAt(i);
				edit.setEditMode(editMode);
			}

		}
	}

	@Override
	public void disableActions() {
		btn_edit.setEnabled(false);
		btn_edit.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		btn_edit.setEnabled(true);
		btn_edit.setTextColor(Color.WHITE);
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {

		// The activity may be gone when the reply arrives; the calls that need it are skipped
		// then, but reading and saving the rows below still runs.
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			enableActions();
		}

		// A reply that is not successful ends here, with the button re-enabled and nothing stored.
		if (identifier == Communication.FETCH_CHANGE_USER_ADDON) {

			if (isSuccessful(data)) {
				String identitycard = null;
				String handelregnr = null;
				String ustid = null;
				String birthday = null;
				String icmnumber = null;

				try {
					// Values are read again from the rows rather than reused from the request, so
					// the birthday is stored as the row shows it, not in the reordered yyyymmdd
					// form that was sent.
					for (int i = 0; i < ll_rows.getChildCount(); i++) {
						EditView child = (EditView) ll_rows.getChildAt(i);
						if (child.getHeader() == R.string.identity_card) {
							identitycard = (String) child.getValue();
						}
						if (child.getHeader() == R.string.icm_number) {
							icmnumber = (String) child.getValue();
						}
						if (child.getHeader() == R.string.birthday) {
							birthday = (String) child.getValue();
						}
						if (child.getHeader() == R.string.handelsreg) {
							handelregnr = (String) child.getValue();
						}
						if (child.getHeader() == R.string.ust_id) {
							ustid = (String) child.getValue();
						}
					}

					UserData userdata = UserData.getUserData();
					userdata.identitycardnumber = identitycard;
					userdata.icmnumber = icmnumber;
					userdata.birthday = birthday;
					userdata.handelregnr = handelregnr;
					userdata.ustid = ustid;
					userdata.save();

					// The rows are rebuilt from the UserData just saved.
					initListView();

					buildDismissDialog(getString(R.string.successful_message));
				} catch (Exception e) {
					showError(e);
				}
			}
		}
	}

	@Override
	public void dataError(Exception e) {

		// Only a VerifyEMailException clears the spinner and re-enables the button here; any other
		// error goes to showError alone.
		if (e instanceof VerifyEMailException) {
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
		return getString(R.string.adddata);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_mydata_addon;
	}

}
