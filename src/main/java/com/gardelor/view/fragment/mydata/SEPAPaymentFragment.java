/*
 * Edits and submits direct-debit bank details (owner, IBAN, BIC, signature) as one payment option
 * among several. onCreateViewE wires the controls and fills them from the stored UserData, and the
 * ELV checkbox turns all inputs on or off, reporting the selection through the checkbox listener.
 * save only acts when this option is checked: it asks for the master password, then sends the form
 * through CommunicationHandler. The answer comes back later in dataAvailable or dataError, which
 * store the data and report to the finish callback. The sender button and callback are kept from
 * save for those later calls.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.PaymentActiveTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;

import org.json.JSONObject;

public class SEPAPaymentFragment extends AELVFragment {

	private View view;
	
	private EditText et_sepa_owner;
	private EditText et_sepa_iban;
	private EditText et_sepa_bic;
	private EditText et_sepa_signature;
	private CheckBox cb_sepa_signature;
	private CheckBox cb_elv;
	private RadioGroup rg_sepa_owner;
	private RadioButton rb_sepa_self_owner;
	private RadioButton rb_sepa_foreign_owner;
	
	/**
	 * Must be set before onCreateViewE when the stored type is ELV, because checking cb_elv there
	 * calls it.
	 */
	private 	IPaymentCheckboxListener 	checkboxListener;
	/**
	 * Set by save and used by the asynchronous callbacks; disableActions and enableActions
	 * dereference sender, so they only work after save has run.
	 */
	private		IPaymentFinishCallback		callback;
	private		Button						sender;

	@Override
	public void setIPaymentCheckboxListener(IPaymentCheckboxListener checkboxListener) {
		this.checkboxListener = checkboxListener;
	}

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_payment_sepa, container, false);
		
		this.et_sepa_owner = (EditText)view.findViewById(R.id.et_sepa_owner);
		this.et_sepa_iban = (EditText)view.findViewById(R.id.et_sepa_iban);
		this.et_sepa_bic = (EditText)view.findViewById(R.id.et_sepa_bic);
		this.et_sepa_signature = (EditText)view.findViewById(R.id.et_sepa_signature);
		
		this.rg_sepa_owner = (RadioGroup)view.findViewById(R.id.rg_sepa);
		this.rb_sepa_foreign_owner = (RadioButton)view.findViewById(R.id.rb_foreign_sepa_owner);
		this.rb_sepa_self_owner = (RadioButton)view.findViewById(R.id.rb_self_sepa_owner);
		// Choosing self-ownership locks the owner field and swaps the confirmation text; the
		// listener reads cb_sepa_signature, which is assigned below, before it is first triggered.
		this.rg_sepa_owner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_self_sepa_owner) {
					et_sepa_owner.setEnabled(false);
					cb_sepa_signature.setText(R.string.sepa_signature_own);
				} else {
					et_sepa_owner.setEnabled(true);
					cb_sepa_signature.setText(R.string.sepa_signature_foreign);
				}
			}
		});
		
		this.cb_elv = (CheckBox)view.findViewById(R.id.cb_elv);
		this.cb_sepa_signature = (CheckBox)view.findViewById(R.id.cb_sepa_confirmation);
		// Checking enables every input and restores the owner field's state from the radio
		// buttons; unchecking disables them all.
		this.cb_elv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					// The selection is reported through the listener before this option's inputs
					// are enabled.
					checkboxListener.anotherPaymentSelected();
					
					if (rb_sepa_self_owner.isChecked()) {
						et_sepa_owner.setEnabled(false);
						cb_sepa_signature.setText(R.string.sepa_signature_own);
					} else {
						et_sepa_owner.setEnabled(true);
						cb_sepa_signature.setText(R.string.sepa_signature_foreign);
					}
					
					et_sepa_iban.setEnabled(true);
					et_sepa_bic.setEnabled(true);
					et_sepa_signature.setEnabled(true);
					cb_sepa_signature.setEnabled(true);
					rb_sepa_foreign_owner.setEnabled(true);
					rb_sepa_self_owner.setEnabled(true);
				} else {
					et_sepa_owner.setEnabled(false);
					et_sepa_iban.setEnabled(false);
					et_sepa_bic.setEnabled(false);
					et_sepa_signature.setEnabled(false);
					cb_sepa_signature.setEnabled(false);
					rb_sepa_foreign_owner.setEnabled(false);
					rb_sepa_self_owner.setEnabled(false);
				}
			}
		});
	
		try {
			// Daten aus Userdata holen
			UserData data = UserData.getUserData();
			// Checking here fires the cb_elv listener above, so a stored ELV setting opens with
			// its inputs enabled.
			if (data.activeTyp == PaymentActiveTyp.PaymentActiveTypElv)
				cb_elv.setChecked(true);
			
			String sepa_owner = data.sepa_owner;
			// Without a saved owner the name is built from the user's names, e.g. first name "A"
			// and last name "B" give "A B".
			if (sepa_owner == null) {
				sepa_owner = data.firstname + " " + data.lastname;
			}
			et_sepa_owner.setText(sepa_owner);
			et_sepa_bic.setText(data.sepa_bic);
			et_sepa_iban.setText(data.sepa_iban);
			// The signature is never prefilled, and dataAvailable does not store it either.
			et_sepa_signature.setText("");
			// Self-owner is the default; it stays when sepa_portfolio_isowner is null and is
			// replaced by foreign-owner only when that flag is false.
			rb_sepa_self_owner.setChecked(true);
			if (data.sepa_portfolio_isowner != null) {
				if (data.sepa_portfolio_isowner) 
					rb_sepa_self_owner.setChecked(true);
				else 
					rb_sepa_foreign_owner.setChecked(true);
			}
		} catch (Exception e) {
			// A failure while loading is shown, but the view is still returned.
			showError(e);
		}
		
		return view;
	}

	@Override
	public boolean save(Button sender,IPaymentFinishCallback callback) {
		// Stays false when this option is unchecked; then no request starts and the callback is
		// not called.
		boolean ret = false;
		this.sender = sender;
		this.callback = callback;
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Hides the soft keyboard before the password prompt appears.
		imm.hideSoftInputFromWindow(this.et_sepa_bic.getWindowToken(), 0);
		
		if (this.cb_elv.isChecked()) {
			// The button stays disabled until a password refusal or the server answer re-enables
			// it.
			this.disableActions();
			MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword() {
				
				// Both refusal paths re-enable the button and report an error; they differ only in
				// the dialog message.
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
				
				// Field values are read only after the password is accepted.
				@Override
				public void allow() {
					// Daten merken und speichern
					String sepa_owner = et_sepa_owner.getText().toString();
					String sepa_bic = et_sepa_bic.getText().toString();
					String sepa_iban = et_sepa_iban.getText().toString();
					String sepa_signature = et_sepa_signature.getText().toString();
					
					getActivity().setProgressBarIndeterminateVisibility(true);
					
					// The fragment itself is passed as receiver, so the reply arrives in
					// dataAvailable or dataError.
					CommunicationHandler.fetchSEPAPayment(SEPAPaymentFragment.this,sepa_owner,sepa_bic,sepa_iban,sepa_signature,rb_sepa_self_owner.isChecked(),cb_sepa_signature.isChecked());
			}});
			ret = true;
		} 
			
		return ret;
	}

	@Override
	public void disableActions() {
		// Acts on the button passed to the most recent save call.
		this.sender.setEnabled(false);
		this.sender.setTextColor(this.getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		this.sender.setEnabled(true);
		this.sender.setTextColor(Color.WHITE);
	}

	@Override
	public void dataAvailable(Communication identifier,JSONObject data) {
		// The fragment may be detached when the reply arrives, so UI calls are guarded by
		// getActivity.
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			enableActions();
		}
			
		if (identifier == Communication.FETCH_SEPA_PAYMENT) {
			// On success the form values, read again from the fields at this moment, become the
			// stored ELV payment data.
			if (this.isSuccessful(data)) {
				try {
					// In den Benutzerdaten speichern
					UserData userdata = UserData.getUserData();
					userdata.activeTyp = PaymentActiveTyp.PaymentActiveTypElv;
					userdata.sepa_owner = this.et_sepa_owner.getText().toString();
					userdata.sepa_bic = this.et_sepa_bic.getText().toString();
					userdata.sepa_iban = this.et_sepa_iban.getText().toString();
					userdata.sepa_portfolio_isowner =this.rb_sepa_self_owner.isChecked();
					userdata.save();
					
					// The success callback and dialog only run while attached; the data is saved
					// either way.
					if (this.getActivity() != null) {
						callback.saveSuccessfull();
						
						this.buildDismissDialog(getString(R.string.successful_message));
					}
				} catch (Exception e) {
					showError(e);
				}
			} else {
				// An unsuccessful reply only reports an error; nothing is stored.
				callback.error();
			}
		}
	}

	@Override
	public void dataError(Exception exception) {
		// The callback hears of every failure; only an e-mail verification failure resets the
		// progress indicator and button here, while other exceptions go to showError.
		callback.error();
		if (exception instanceof VerifyEMailException) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			
			buildDismissDialog(getResources().getString(R.string.verify_email));
		} else
			showError(exception);
	}

	@Override
	public void anotherPaymentSelected() {
		// Disables every input and unchecks this option; if it was checked, the cb_elv listener
		// fires and disables the same controls again.
		this.et_sepa_bic.setEnabled(false);
		this.et_sepa_iban.setEnabled(false);
		this.et_sepa_owner.setEnabled(false);
		this.et_sepa_signature.setEnabled(false);
		this.cb_elv.setChecked(false);
		this.cb_sepa_signature.setEnabled(false);
		this.rb_sepa_foreign_owner.setEnabled(false);				
		this.rb_sepa_self_owner.setEnabled(false);
	}

	@Override
	public String getFragmentTitle() {
		return this.getString(R.string.paymentdata);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_mydata_payment_elv;
	}
}
