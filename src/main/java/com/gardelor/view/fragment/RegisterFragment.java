/*
 * Collects registration data. View creation fills the country spinner, loads the terms text into a
 * WebView, and wires listeners that hide the soft keyboard. The register button checks the
 * required fields in a fixed order and shows the message for the first one that fails. It then
 * maps the chosen country name back to a Country and the degree position to a Degree, and calls
 * CommunicationHandler.fetchRegister with this fragment as the callback. dataAvailable stops the
 * spinner and on success shows a dialog with the email, after which the fragment leaves the back
 * stack or the activity finishes; dataError re-enables the button and reports the error.
 */
package com.gardelor.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.Country;
import com.gardelor.model.enums.Degree;

import java.util.List;

import org.json.JSONObject;

public class RegisterFragment extends UDAGFragment implements IDataAvailable {
	
	private View view;
	private Spinner sp_country;
	private Spinner sp_degree;
	private EditText et_email;
	private EditText et_city;
	private EditText et_company;
	private EditText et_titel;
	private EditText et_firstname;
	private EditText et_lastname;
	private EditText et_street;
	private EditText et_zip;
	private EditText et_phone;
	private CheckBox cb_agb;
	private Button btn_register;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		this.view = inflater.inflate(R.layout.fragment_register, container, false);
		
		WebView wv = (WebView)view.findViewById(R.id.wv_info);
		sp_country = (Spinner)view.findViewById(R.id.sp_country);	
		sp_degree = (Spinner)view.findViewById(R.id.sp_degree);	
		et_email = (EditText)view.findViewById(R.id.et_email);
		et_city = (EditText)view.findViewById(R.id.et_city);		
		et_company = (EditText)view.findViewById(R.id.et_company);
		et_titel = (EditText)view.findViewById(R.id.et_titel);
		et_firstname = (EditText)view.findViewById(R.id.et_firstname);
		et_lastname = (EditText)view.findViewById(R.id.et_lastname);		
		et_street = (EditText)view.findViewById(R.id.et_street);
		et_zip = (EditText)view.findViewById(R.id.et_zip);
		et_phone = (EditText)view.findViewById(R.id.et_phone);
		cb_agb = (CheckBox)view.findViewById(R.id.cb_accept);
		btn_register = (Button)view.findViewById(R.id.btn_register);
		
		// The terms text is wrapped between the html_start and html_end string resources, plus an
		// inline div that fixes the font size and family, so it renders as one small-print block.
		String data = getString(R.string.html_start) + "<div style='font-size: 10pt; font-family: Helvetica;'>" + 
				getString(R.string.reg_agb) + 
				"</div>" + getString(R.string.html_end);
		
		 wv.loadDataWithBaseURL("http://registrar.example", data, "text/html", "UTF-8", "");
		
		// dropdown für länder
		List<Country> countries = Country.getCountryNames();
		// Spinner entries are the German names in the order of getCountryNames; the register button
		// maps the selected name back to a Country.
		String[] values = new String[countries.size()];
		
		// values[i] holds the name of the i-th country; with three countries, i takes 0, 1 and 2
		// and ends at 3, which equals values.length.
		int i = 0;	
		for (Country country : countries)	
			values[i++] = country.de_name;
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, values);
        sp_country.setAdapter(spinnerArrayAdapter);              	
        
        // keyboard verstecken
        sp_country.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {

				hideKeyboard();
				// Returning false leaves the touch unconsumed, so the spinner still opens its
				// dropdown after the keyboard is hidden.
				return false;
			}});
        
        // The degree spinner hides the keyboard on touch in the same way, and the dropdown still
        // opens.
        sp_degree.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {

				hideKeyboard();
				return false;
			}});
      
        Button btn_agb = (Button)view.findViewById(R.id.btn_agb);
        
        btn_agb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// agb
				hideKeyboard();
				RegisterFragment.this.goToAGB(false);
			}
		});
        
        
        // The listener only hides the keyboard; the CheckBox toggles its own checked state, which
        // the register button reads.
        cb_agb.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {
				// akzeptiert agbs 
				hideKeyboard();					
			}
		});        
               
        btn_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					hideKeyboard();
					String email = RegisterFragment.this.et_email.getText().toString();
					String company = RegisterFragment.this.et_company.getText().toString();
					String title = RegisterFragment.this.et_titel.getText().toString();
					String firstname = RegisterFragment.this.et_firstname.getText().toString();
					String lastname = RegisterFragment.this.et_lastname.getText().toString();
					String street = RegisterFragment.this.et_street.getText().toString();
					String zip = RegisterFragment.this.et_zip.getText().toString();
					String city = RegisterFragment.this.et_city.getText().toString();
					String phone = RegisterFragment.this.et_phone.getText().toString();
					
					// The checks stop at the first failure, in this order: email, first name, last
					// name, street, zip, city, phone, country selection, terms accepted. Company
					// and title may be empty. For example, if street and phone are both empty,
					// only the street message appears.
					if (email.length() == 0)
						 buildDismissDialog(getString(R.string.reg_error_email));
					else if (firstname.length() == 0)
						buildDismissDialog(getString(R.string.reg_error_firstname));
					else if (lastname.length() == 0)
						buildDismissDialog(getString(R.string.reg_error_lastname));
					else if (street.length() == 0)
						buildDismissDialog(getString(R.string.reg_error_street));
					else if (zip.length() == 0)
						buildDismissDialog(getString(R.string.reg_error_plz));
					else if (city.length() == 0)
						buildDismissDialog(getString(R.string.reg_error_city));
					else if (phone.length() == 0)
						buildDismissDialog(getString(R.string.reg_error_phone));			
					else if (sp_country.getSelectedItemId() == -1)
						buildDismissDialog(getString(R.string.reg_error_country));
					else if (!cb_agb.isChecked())
						buildDismissDialog(getString(R.string.reg_error_agb));
					else {						
						// The spinner lists de_name strings, so the selected item is a name, and
						// getCountryByName turns it back into the Country whose code is sent.
						Country country = Country.getCountryByName((String)sp_country.getSelectedItem());
						Degree salutation;
						// Position 0 of the degree spinner means DegreeMale; every other position
						// means DegreeFemale.
						if(sp_degree.getSelectedItemPosition() == 0)
							salutation = Degree.DegreeMale;
						else
							salutation = Degree.DegreeFemale;
						
						// The spinner stays visible until dataAvailable hides it.
						getActivity().setProgressBarIndeterminateVisibility(true);
						CommunicationHandler.fetchRegister(RegisterFragment.this, email, company, salutation, title, firstname, lastname, street, zip, city, country.code, phone);											
					}
				} catch (Exception e) {
					// Any exception from reading the fields, looking up the country or starting
					// the request is shown here, so it does not propagate out of the click
					// handler.
					showError(e);
				}
			}
		});		
		return view;
		
	}
	
	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		if(getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(false);
		
		// An unsuccessful response only stops the spinner; no dialog is shown.
		if (isSuccessful(data)) {
			if (getActivity() != null) {
				String strFormat = getResources().getString(R.string.reg_okay);
																				
				buildDismissDialog(String.format(strFormat, et_email.getText().toString()), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	dialog.cancel();
			        	// In dual-pane layout only this back-stack entry is removed; in
			        	// single-pane layout the activity is finished.
			        	if (isDualPane())
			        		getFragmentManager().popBackStack();
			        	else
			        		if (getActivity() != null)
			        			getActivity().finish();
			        }
			    });
			}
		}
	}
	
	private void hideKeyboard() {
		// The window token of et_city identifies the whole window, so the keyboard is hidden
		// whichever field has focus.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_city.getWindowToken(), 0);
	}

	@Override
	public void disableActions() {
		btn_register.setEnabled(false);
		btn_register.setTextColor(getResources().getColor(R.color.light_grey));
	}
	
	@Override
	public void enableActions() {
		btn_register.setEnabled(true);
		btn_register.setTextColor(Color.WHITE);
	}

	@Override
	public void dataError(Exception e) {
		// The button is restored before the error is shown, so the user can submit again.
		enableActions();
		showError(e);
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.new_btn);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_register;
	}
}
