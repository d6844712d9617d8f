/*
 * Provides the direct-debit payment option: account owner, bank code and account number, enabled
 * by a checkbox. Checking the box enables the fields and tells the other payment options through
 * IPaymentCheckboxListener, which answer by calling anotherPaymentSelected on the others. The host
 * calls save with its button and a finish callback. If the box is checked, save runs the
 * MasterPassword check and then sends the three fields with CommunicationHandler.fetchElvPayment.
 * On success dataAvailable writes the fields into UserData, marks this type as active, and reports
 * saveSuccessfull to the callback.
 */
package com.gardelor.view.fragment.mydata;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.PaymentActiveTyp;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;

import org.json.JSONObject;

public class ELVPaymentFragment extends AELVFragment {

	private View view;
	/**
	 * Must be set through setIPaymentCheckboxListener before onCreateViewE runs, because checking
	 * the box, even from stored data below, calls it.
	 */
	private IPaymentCheckboxListener checkboxListener;
	private EditText et_owner;
	private EditText et_blz;
	private EditText et_number;
	private CheckBox cb_elv;
	/**
	 * sender and callback are only assigned in save, so enableActions, disableActions,
	 * dataAvailable and dataError rely on save having been called first.
	 */
	private Button sender;
	private IPaymentFinishCallback callback;
	
	@Override
	public void setIPaymentCheckboxListener(IPaymentCheckboxListener listener) {
		this.checkboxListener = listener;
	}

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_payment_elv, container,
				false);

		this.et_owner = (EditText) view.findViewById(R.id.et_elv_owner);
		this.et_blz = (EditText) view.findViewById(R.id.et_elvblz);
		this.et_number = (EditText) view.findViewById(R.id.et_elv_number);
		this.cb_elv = (CheckBox) view.findViewById(R.id.cb_elv);
		this.cb_elv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Only a check notifies the other options; unchecking just disables this
					// option's fields.
					checkboxListener.anotherPaymentSelected();
					et_owner.setEnabled(true);
					et_blz.setEnabled(true);
					et_number.setEnabled(true);
				} else {
					et_owner.setEnabled(false);
					et_blz.setEnabled(false);
					et_number.setEnabled(false);
				}
			}
		});
		
		try {
			UserData information = UserData.getUserData();
			if (information.activeTyp == PaymentActiveTyp.PaymentActiveTypElv) {
				// setChecked fires the listener above, which enables the fields and notifies the
				// other payment options during view creation.
				this.cb_elv.setChecked(true);
			}
			// The stored account details are filled in whether or not this option is the active
			// one.
			this.et_owner.setText(information.accowner);
			this.et_blz.setText(information.bankcode);
			this.et_number.setText(information.accnumber);
		} catch (Exception e) {
			showError(e);
		}
		
		return view;
	}

	@Override
	public boolean save(Button sender, IPaymentFinishCallback callback) {
		this.sender = sender;
		this.callback = callback;
		
		// Hides the keyboard via the bank code field's window token before any dialog appears.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.et_blz.getWindowToken(), 0);
		
		// Returns true when the password check and request have been started, and false when this
		// option is not selected, so the caller knows nothing was sent.
		if (this.cb_elv.isChecked()) {
			disableActions();
			MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword() {
				
				@Override
				public void deny() {
					enableActions();
					callback.error();
					buildDismissDialog(getString(R.string.password_wrong));	
				}
				
				@Override
				public void cancel() {
					enableActions();
					callback.error();
					buildDismissDialog(getString(R.string.password_cancel));
				}
				
				@Override
				public void allow() {
					String owner = ELVPaymentFragment.this.et_owner.getText().toString();
					String bankcode = ELVPaymentFragment.this.et_blz.getText().toString();
					String number = ELVPaymentFragment.this.et_number.getText().toString();
					ELVPaymentFragment.this.getActivity().setProgressBarIndeterminateVisibility(true);
					// The reply comes back to this fragment's dataAvailable or dataError.
					CommunicationHandler.fetchElvPayment(ELVPaymentFragment.this, owner, bankcode, number);
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void disableActions() {
		this.sender.setEnabled(false);
		this.sender.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		this.sender.setEnabled(true);
		this.sender.setTextColor(Color.WHITE);
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// Skips UI updates if the fragment was detached before the reply came back.
		if (getActivity()!=null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			enableActions();
		}
		if (identifier == Communication.FETCH_ELV_PAYMENT) {
			if (isSuccessful(data)) {
				try {
					// The fields are read again here, so they must still hold the values that were
					// sent.
					String owner = this.et_owner.getText().toString();
					String blz = this.et_blz.getText().toString();
					String number = this.et_number.getText().toString();
					
					UserData information = UserData.getUserData();
					information.activeTyp  = PaymentActiveTyp.PaymentActiveTypElv;

					information.accnumber  = number;
					information.accowner   = owner;
					information.bankcode    = blz;
					information.save();
					// UserData is saved even when detached, but the callback and success dialog
					// are skipped in that case.
					if (ELVPaymentFragment.this.getActivity()!=null) {
						callback.saveSuccessfull();
						buildDismissDialog(getString(R.string.successful_message));
					}
				} catch (Exception e) {
					showError(e);
				}
			} else {
				// A reply that is not successful reports the error to the callback without showing
				// a dialog here.
				this.callback.error();
			}
		}
	}

	@Override
	public void dataError(Exception cause) {
		this.callback.error();
		showError(cause);
	}

	@Override
	public void anotherPaymentSelected() {
		this.et_owner.setEnabled(false);
		this.et_blz.setEnabled(false);
		this.et_number.setEnabled(false);
		this.cb_elv.setChecked(false);
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.paymentdata);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_mydata_payment_elv;
	}
}
