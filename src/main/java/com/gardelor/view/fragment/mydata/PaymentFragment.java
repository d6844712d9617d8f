/*
 * Shows the user's active payment method either as read-only label/value rows or, in edit mode, as
 * a pager of entry pages from PaymentPageAdapter. One button toggles the two modes. Entering edit
 * mode only swaps visibility. Leaving it asks the adapter to save: if no page takes the save, the
 * read-only rows are rebuilt at once; otherwise the pager stays visible until the
 * IPaymentFinishCallback answer arrives through saveSuccessfull or error. The starting mode comes
 * from the activity intent extra k_tablet_fragment_edit, or else from the fragment arguments.
 */
package com.gardelor.view.fragment.mydata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.AppFeature;
import com.gardelor.model.data.AppFeatureName;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.CCTyp;
import com.gardelor.model.enums.PaymentActiveTyp;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.UDAGFragment;
import com.viewpagerindicator.TitlePageIndicator;

public class PaymentFragment extends UDAGFragment implements IPaymentFinishCallback {
    /**
     * Key read both as an activity intent extra and as a fragment argument.
     */
    public static String k_tablet_fragment_edit = "k_edit";
    
    private View view;
    
    private PaymentPageAdapter adapter;
    private ViewPager pager;
    private TitlePageIndicator titleIndicator;
    private Button btn_edit;
    private LinearLayout ll_current;
    private ScrollView sv_current;
    /**
     * Mode the button acts on; while a save awaits its callback it is already false, and error
     * sets it back to true.
     */
    private boolean editMode;
    /**
     * Remembered so that saveSuccessfull can go on to the card review when the screen was opened
     * straight into editing.
     */
    private boolean startWithEdit;

  @Override
  public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
    view = inflater.inflate(R.layout.fragment_payment, container, false);
   
    btn_edit = (Button)view.findViewById(R.id.btn_edit);
    pager = (ViewPager)view.findViewById(R.id.pager);
    titleIndicator = (TitlePageIndicator)view.findViewById(R.id.titles);
    ll_current = (LinearLayout)view.findViewById(R.id.ll_current_payment);
    sv_current = (ScrollView)view.findViewById(R.id.sv_current_payment);
    
    btn_edit.setOnClickListener(new EditOnClickListener());
    
    adapter = new PaymentPageAdapter(getActivity().getSupportFragmentManager(),(UDAGActivity)getActivity());
    pager.setAdapter(adapter);
    titleIndicator.setViewPager(pager);
    
    startWithEdit = false;
    // The intent extra wins; when it is absent, fragment arguments must have been set, or
    // getBoolean is called on null.
    if(getActivity().getIntent().hasExtra(k_tablet_fragment_edit)) {
      startWithEdit = getActivity().getIntent().getBooleanExtra(k_tablet_fragment_edit, false);
    }
    else {
      startWithEdit = getArguments().getBoolean(k_tablet_fragment_edit);
    }
    
    
    setEditMode(startWithEdit);
    

 
    return view;
  }

  /**
   * Switching to edit mode always succeeds. Switching back succeeds at once only when adapter.save
   * returns false; a true result leaves the pager shown and hands completion to this fragment's
   * callback methods.
   */
  private void setEditMode(boolean mode) {
    editMode = mode;
    
    if(editMode) {
      sv_current.setVisibility(View.GONE);
      pager.setVisibility(View.VISIBLE);
      titleIndicator.setVisibility(View.VISIBLE);
      btn_edit.setText(getString(R.string.save));
    }
    else {
      // When this is true, a page accepted the save and will report back later through
      // saveSuccessfull or error.
      if (!adapter.save(btn_edit, this)){
        btn_edit.setText(getString(R.string.edit));
        pager.setVisibility(View.GONE);
        titleIndicator.setVisibility(View.GONE);
        sv_current.setVisibility(View.VISIBLE);
        fillStaticSite();
      }
    }
  }

  /**
   * Toggles the mode on each press, but users paying by invoice must first confirm a dialog.
   */
  private class EditOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				
				UserData ud = UserData.getUserData();
    		// For invoice users the toggle runs only from the dialog button labelled "yes", which
    		// is set as the negative button; the "no" button just closes the dialog.
    		if (ud.activeTyp == PaymentActiveTyp.PaymentActiveTypInvoice){

    			// The tip text depends on whether the SEPA feature is active.
    			int messageId = AppFeature.isAppFeatureActive(AppFeatureName.AppFeatureSEPA)?R.string.invoice_tip_sepa:R.string.invoice_tip;
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    			builder.setMessage(messageId)
    			.setCancelable(false)
    			.setNegativeButton(R.string.yes,new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				
    					setEditMode(!editMode);
    					
    				}
    			})
    			.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});

    			AlertDialog alert = builder.create();
    			alert.show();

    		}
    		else {
    			setEditMode(!editMode);
    		}
			} catch (Exception e) {
				showError(e);
			}
			
		}
	}
  
  /**
   * Completes a pending save: hides the pager, restores the edit label and rebuilds the read-only
   * rows from the now current user data.
   */
  @Override
  public void saveSuccessfull() {
    pager.setVisibility(View.GONE);
    titleIndicator.setVisibility(View.GONE);
    sv_current.setVisibility(View.VISIBLE);
    btn_edit.setText(getString(R.string.edit));
    fillStaticSite();
    
  	// opened directly in edit mode: continue to the card review
	if(startWithEdit){
	  goToCardReview(false, false);		    		  
	}

  }

  /** A refused save leaves the screen in edit mode, so the next press saves again. */
  @Override
  public void error() {
    editMode = true;
  }

    /**
     * Clears the container, then adds rows according to the active payment type. A null type makes
     * the switch throw, and that exception is shown via showError.
     */
    private void fillStaticSite() {
        ll_current.removeAllViews();
        try{
            UserData ud = UserData.getUserData();
            
            switch(ud.activeTyp) {
            case PaymentActiveTypNone:
                addRow(getString(R.string.cc_kind), getString(R.string.payment_none));
                break;
            case PaymentActiveTypCC:
                addRow(getString(R.string.cc_kind), getString(R.string.cc));
                addRow(getString(R.string.cc_owner), ud.cardowner);
                addRow(getString(R.string.cc_number), ud.cardnumber);
                addRow(getString(R.string.cc_valid), ud.cardvalidMonth + "/" + ud.cardvalidYear);
                
                // Only the four listed card types add a type row; any other value adds none.
                switch(ud.cctyp) {
                case CCTypVisa:
                    addRow(getString(R.string.cc_typ), getString(R.string.cc_type1));
                    break;
                case CCTypMastercard:
                    addRow(getString(R.string.cc_typ), getString(R.string.cc_type2));
                    break;
                case CCTypDiner:
                    addRow(getString(R.string.cc_typ), getString(R.string.cc_type4));
                    break;
                case CCTypAmex:
                    addRow(getString(R.string.cc_typ), getString(R.string.cc_type3));
                    break;
                }
                
                break;

            case PaymentActiveTypElv:
                
                // With SEPA active, the bank account is shown by its SEPA fields; otherwise the
                // older account number and bank code fields are shown.
                if (AppFeature.isAppFeatureActive(AppFeatureName.AppFeatureSEPA)){
                    addRow(getString(R.string.cc_kind), getString(R.string.sepa));
                    addRow(getString(R.string.sepa_owner), ud.sepa_owner);
                    addRow(getString(R.string.sepa_bic), ud.sepa_bic);
                    addRow(getString(R.string.sepa_iban), ud.sepa_iban);
                    addRow(getString(R.string.sepa_mandatsnr), ud.sepa_mandatennr);
                    // A null creditor id is shown as an empty value; the other fields are passed
                    // to addRow as they are.
                    addRow(getString(R.string.sepa_creditorrid), ud.sepa_creditor_id == null ? "" : ud.sepa_creditor_id.toString());
                    // The confirmation date and the two signature rows appear only when their
                    // values are set.
                    if (ud.sepa_mandate_confirmation_date != null) {
                        addRow(getString(R.string.sepa_mandate_confirmation_date), ud.sepa_mandate_confirmation_date);
                    }
                    if (ud.sepa_signature != null) {
                        addRow(getString(R.string.sepa_self_owner_tip), ud.sepa_portfolio_isowner?getString(R.string.sepa_signature_own):getString(R.string.sepa_signature_foreign));
                        addRow(getString(R.string.sepa_signature2),ud.sepa_signature);
                    }
                        
                    
                    
                }
                else{
                    addRow(getString(R.string.cc_kind), getString(R.string.elv));
                    addRow(getString(R.string.elv_owner), ud.accowner);
                    addRow(getString(R.string.elv_number), ud.accnumber);
                    addRow(getString(R.string.elv_blz), ud.bankcode);
                }
                
                break;
            case PaymentActiveTypInvoice:
                addRow(getString(R.string.cc_kind), getString(R.string.invoice));
                break;
            }
        }
        catch (Exception ex){
            showError(ex);
        }

    }
    
    /**
     * Each call appends three children: the label, the value in bold and a 1-pixel light grey
     * divider, each with a top margin of padding_top.
     */
    private void addRow(String firstline, String secondline) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.padding_top), 0, 0);
        TextView tv_firstline = new TextView(getActivity());
        tv_firstline.setLayoutParams(params);
        tv_firstline.setText(firstline);
        ll_current.addView(tv_firstline);
        
        TextView tv_secondline = new TextView(getActivity());
        tv_secondline.setLayoutParams(params);
        tv_secondline.setText(secondline);
        tv_secondline.setTypeface(null, Typeface.BOLD);
        ll_current.addView(tv_secondline);
        
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        paramsLine.setMargins(0, getResources().getDimensionPixelSize(R.dimen.padding_top), 0, 0);
        View v_line = new View(getActivity());
        v_line.setLayoutParams(paramsLine);
        v_line.setBackgroundColor(getResources().getColor(R.color.light_grey));
        ll_current.addView(v_line);
    }

  @Override
  public String getFragmentTitle() {
    return getString(R.string.paymentdata);
  }
  
  @Override
  public int getFragmentIdentifier() {
    return k_tablet_fragment_mydata_payment;
  }
}
