/*
 * Lets the user enter credit-card details as the active payment method and runs a multi-step
 * server payment check before storing a masked copy in UserData. The card fields are disabled
 * until the checkbox is ticked, and ticking it tells the other payment option through
 * IPaymentCheckboxListener. save, called by the host with its button and a finish callback, asks
 * for the master password and then starts a transaction. dataAvailable receives each reply and
 * moves on: it submits the card through IPaymentHandler, then polls the result by transaction id.
 * The finish callback hears saveSuccessfull or error at the end of the chain.
 */
package com.gardelor.view.fragment.mydata;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.api.IPaymentHandler;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.CCTyp;
import com.gardelor.model.enums.PaymentActiveTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

public class CCPaymentFragment extends UDAGFragment implements IDataAvailable,
		IPaymentCheckboxListener {

	/**
	 * The button passed to save; disableActions and enableActions act on it, so both need save to
	 * have run first.
	 */
	private Button sender;
	private View view;
	private Spinner sp_typ;
	private EditText et_cc_number;
	private EditText et_cc_owner;
	private EditText et_month;
	private EditText et_year;
	private EditText et_checkcode;
	private CheckBox cb_cc;
	
	/**
	 * Id from the start-transaction reply, reused for every poll of the payment result.
	 */
	private int transactionID;
	/**
	 * Counts the poll replies without code 1 since the card step passed.
	 */
	private int loopCounter;
	
	/**
	 * Set by save and told the outcome by the later replies and errors.
	 */
	private IPaymentFinishCallback callback;
	private IPaymentCheckboxListener checkboxListener;
	
	public void setIPaymentCheckboxListener(IPaymentCheckboxListener listener) {
		this.checkboxListener = listener;
	}
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {

		view = inflater.inflate(R.layout.fragment_payment_cc, container, false);

		// Index 0 holds cc_type3, 1 cc_type4, 2 cc_type2 and 3 cc_type1; the switch below and the
		// label checks in dataAvailable both depend on this order (cc_type1 is Visa, 2 Mastercard,
		// 3 Amex, 4 Diner).
		String[] cc_types = { getString(R.string.cc_type3),
				getString(R.string.cc_type4), getString(R.string.cc_type2),
				getString(R.string.cc_type1) };
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item,
				cc_types);
		sp_typ = (Spinner) view.findViewById(R.id.sp_type);
		sp_typ.setAdapter(spinnerArrayAdapter);
		et_cc_owner = (EditText) view.findViewById(R.id.et_cc_owner);
		et_cc_number = (EditText) view.findViewById(R.id.et_cc_number);
		et_month = (EditText) view.findViewById(R.id.et_cc_month);
		et_year = (EditText) view.findViewById(R.id.et_cc_year);
		et_checkcode = (EditText) view.findViewById(R.id.et_checkcode);
		// All inputs start disabled and are enabled only while the checkbox is ticked.
		et_cc_number.setEnabled(false);
		et_cc_owner.setEnabled(false);
		et_checkcode.setEnabled(false);
		et_month.setEnabled(false);
		et_year.setEnabled(false);
		sp_typ.setEnabled(false);
		cb_cc = (CheckBox)view.findViewById(R.id.cb_cc);
		cb_cc.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Only ticking calls the listener, so when anotherPaymentSelected unticks this
					// box no call goes back and nothing loops. The listener must be set before the
					// box is ticked, including the tick below when the stored active type is
					// credit card.
					CCPaymentFragment.this.checkboxListener.anotherPaymentSelected();
					et_cc_number.setEnabled(true);
					et_cc_owner.setEnabled(true);
					et_checkcode.setEnabled(true);
					et_month.setEnabled(true);
					et_year.setEnabled(true);
					sp_typ.setEnabled(true);
				}else{
					et_cc_number.setEnabled(false);
					et_cc_owner.setEnabled(false);
					et_checkcode.setEnabled(false);
					et_month.setEnabled(false);
					et_year.setEnabled(false);
					sp_typ.setEnabled(false);
				}
			}
		});

		try {
			UserData data = UserData.getUserData();

			if(data.activeTyp == PaymentActiveTyp.PaymentActiveTypCC){
				cb_cc.setChecked(true);
			}
			
			et_cc_number.setText(data.cardnumber);
			et_cc_owner.setText(data.cardowner);
			et_month.setText(data.cardvalidMonth);
			et_year.setText(data.cardvalidYear);

			// Index 2, the cc_type2 (Mastercard) entry, stays selected when no card type is
			// stored; a stored CCTypDiner, for example, moves it to index 1.
			sp_typ.setSelection(2);
			
			if(data.cctyp != null){
				
				switch(data.cctyp){
				case CCTypVisa: sp_typ.setSelection(3); break;
				case CCTypMastercard: sp_typ.setSelection(2); break;
				case CCTypDiner: sp_typ.setSelection(1); break;
				case CCTypAmex: sp_typ.setSelection(0); break;
				}
				
			}

		} catch (Exception e) {
			showError(e);
		}

		return view;
	}

	/**
	 * Returns true only when the credit-card box is ticked and a save was started; false means
	 * this fragment did nothing and will not call the callback. The keyboard is hidden in both
	 * cases. The password answers call the callback parameter, while the server replies use the
	 * field copy.
	 */
	public boolean save(Button sender, IPaymentFinishCallback callback) {
		boolean result = false;
		
		this.sender = sender;
		this.callback = callback;
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_cc_number.getWindowToken(), 0);
		if(cb_cc.isChecked()){
			disableActions();

			MasterPassword.checkMasterPassword(getActivity(),
					new IMasterPassword() {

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
							getActivity().setProgressBarIndeterminateVisibility(
									true);
							// The reply comes back to dataAvailable as
							// FETCH_START_IPAYMENT_TRANSACTION.
							CommunicationHandler.fetchStartIPaymentTransaction(CCPaymentFragment.this);

						}
					});
			
			result = true;
		}
		
		return result;
	}

	@Override
	public void disableActions() {
		sender.setEnabled(false);
		sender.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		sender.setEnabled(true);
		sender.setTextColor(Color.WHITE);
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {

		if (identifier == Communication.FETCH_START_IPAYMENT_TRANSACTION) {
			// A reply without a result ends the save with callback.error.
			if (data.has("result")) {
				try {
					this.transactionID = data.getJSONObject("result").getInt("transaction_id");
					
					String cc_owner = et_cc_owner.getText().toString();
					String cc_number = et_cc_number.getText().toString();
					String cc_month = et_month.getText().toString();
					String cc_year = et_year.getText().toString();
					String cc_checkcode = et_checkcode.getText().toString();
					
					CCTyp cc_type = null;
					// Maps the shown label back to a card type by comparing it with each resource
					// string; the spinner holds exactly these four labels, so one of them matches.
					String selectItem = (String) sp_typ.getSelectedItem();
					if(selectItem.equals(getString(R.string.cc_type1))){
						cc_type = CCTyp.CCTypVisa;
					}
					if(selectItem.equals(getString(R.string.cc_type2))){
						cc_type = CCTyp.CCTypMastercard;
					}
					if(selectItem.equals(getString(R.string.cc_type3))){
						cc_type = CCTyp.CCTypAmex;
					}
					if(selectItem.equals(getString(R.string.cc_type4))){
						cc_type = CCTyp.CCTypDiner;
					}
					
					// Sends the form values as typed, check code included, with the transaction
					// data; the answer comes back as FETCH_IPAYMENT.
					IPaymentHandler.fetchIPayment(this, data.getJSONObject("result"), cc_owner, cc_number, cc_month, cc_year, cc_checkcode, cc_type);
					
				} catch (Exception e) {
					showError(e);
				}
			} else {
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(false);
				}
				callback.error();
			}
		}

		if (identifier == Communication.FETCH_IPAYMENT) {
			if (data.has("code")) {
				try {
					// Code "1" resets the counter and starts polling. Any other code is looked up
					// as a string resource named ipayment_ plus the code, so code 5 reads
					// ipayment_5. If no such resource exists, getIdentifier returns 0, getString
					// throws, and the error reaches showError instead of the dialog.
					if (data.getString("code").equals("1")) {
						this.loopCounter = 0;
						CommunicationHandler.fetchCheckIPaymentCallback(
								this, transactionID);
					} else {
						if (getActivity() != null) {
							int nameResourceID = getResources()
									.getIdentifier("ipayment_"+data.getString("code"), "string",
											getActivity().getApplicationInfo().packageName);
							String error = getString(nameResourceID);

							getActivity().setProgressBarIndeterminateVisibility(
									false);
							enableActions();
							buildDismissDialog(error);
							callback.error();
						}
	
					}
				} catch (Exception e) {
					showError(e);
				}

			}

		}

		if (identifier == Communication.FETCH_CHECK_IPAYMENT_CALLBACK) {
			try {
				// Result code 1 stores the card; any other code leads to another poll or, after
				// too many, an error.
				if (data.getJSONObject("result").getInt("code") == 1) {

					CCTyp cc_type = null;
					String selectItem = (String) sp_typ.getSelectedItem();
					if(selectItem.equals(getString(R.string.cc_type1))){
						cc_type = CCTyp.CCTypVisa;
					}
					if(selectItem.equals(getString(R.string.cc_type2))){
						cc_type = CCTyp.CCTypMastercard;
					}
					if(selectItem.equals(getString(R.string.cc_type3))){
						cc_type = CCTyp.CCTypAmex;
					}
					if(selectItem.equals(getString(R.string.cc_type4))){
						cc_type = CCTyp.CCTypDiner;
					}
					
					// The check code is not copied into UserData; only the owner, the masked
					// number, the expiry and the type are kept. A card number shorter than four
					// characters makes the substring call throw, which goes to showError and skips
					// the save.
					UserData userdata = UserData.getUserData();
					userdata.activeTyp = PaymentActiveTyp.PaymentActiveTypCC;
					userdata.cardowner = et_cc_owner.getText().toString();
					// Only the last four digits are kept behind twelve stars, whatever the card's
					// length (Amex 15, Diners 14).
					userdata.cardnumber = "************"+et_cc_number.getText().toString().substring(et_cc_number.length()-4);
					userdata.cardvalidMonth = et_month.getText().toString();
					userdata.cardvalidYear = et_year.getText().toString();
					userdata.cctyp = cc_type;
					
					userdata.save();

					// saveSuccessfull is only reported while the activity is still attached.
					if (getActivity() != null) {
						getActivity().setProgressBarIndeterminateVisibility(
								false);
						buildDismissDialog(getString(R.string.successful_message));
						callback.saveSuccessfull();
					}
				} else {
					
					// keep polling the payment result, give up after 20 tries
					this.loopCounter++;
					// The counter reaches 21 on the twenty-first reply without code 1, so counting
					// the first poll sent from FETCH_IPAYMENT there are 21 checks before the error
					// dialog.
					if (this.loopCounter > 20) {
						if (getActivity() != null) {
							getActivity().setProgressBarIndeterminateVisibility(
									false);
							enableActions();
							buildDismissDialog(getString(R.string.error_default));
							callback.error();
						}
					} else {
						CommunicationHandler.fetchCheckIPaymentCallback(
								this, transactionID);
					}
				}

			} catch (Exception e) {
				showError(e);
			}
		}

	}

	@Override
	public void dataError(Exception e) {
		
		// Every transport error is reported to the finish callback first, whatever its type.
		callback.error();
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
	public void anotherPaymentSelected() {
	    // Before onCreateViewE has run there is no checkbox to clear.
	    if(this.cb_cc != null){
	    	
	    	this.cb_cc.setChecked(false);
	    }
		
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.paymentdata);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_mydata_payment_cc;
	}

}
