/*
 * Shows a one-row form for adding or editing a mail redirect of a single domain, with an alias
 * field, a target field and the domain name as a fixed "@domain" suffix. Pressing add lowercases
 * the target, checks both fields and looks for a stored mail with the same address, asking before
 * it overwrites one. The save then goes through a master-password check, and on approval a server
 * request is sent with this view as the IDataAvailable receiver. dataAvailable writes the local
 * records once the server reports success, and the result dialog hands control back through
 * IMailViewCallback. disableActions and enableActions keep both buttons off from the start of a
 * save until a reply, denial or cancel arrives.
 */
package com.gardelor.view.fragment.portfolio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainMail;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import java.sql.SQLException;

import org.json.JSONObject;

public class PortfolioDomainConfigMailAdd extends LinearLayout implements IDataAvailable{
     
    private Context mContext;
    private UDAGFragment parentFragment;
    
    private EditText et_alias;
    private EditText et_target;
    private TextView tv_domain;
    private TextView tv_head;
    private Button btn_add;
    private Button btn_cancel;
    private View view;
    
    /**
     * The record being edited, or null for a new one; dataAvailable chooses between update and
     * insert by this field, and the click handler resets it before each save.
     */
    private UserDomainMail mail;
    /**
     * Reloaded from the database by the passed domain's id, so that mails and save() act on the
     * stored record rather than on the caller's instance.
     */
    private UserDomain domain;
    
    private IMailViewCallback viewCallback;
    
	public PortfolioDomainConfigMailAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PortfolioDomainConfigMailAdd(Context context) {
		super(context);
	}
	
	/**
	 * Constructor used by the host fragment; a null mail gives add mode, and a non-null mail
	 * switches the labels to save/edit and fills in the fields.
	 */
	public PortfolioDomainConfigMailAdd(UDAGFragment parentFragment, UserDomain domain, UserDomainMail mail, IMailViewCallback viewCallback){
		super(parentFragment.getActivity());
		
		this.parentFragment = parentFragment;
        try {
            this.domain = UserDomain.getUserDomainByDomainId(domain.domainid);
        } catch (SQLException except) {
            except.printStackTrace();
        }

		mContext = parentFragment.getActivity();
		
		this.viewCallback = viewCallback;
		this.mail = mail;
		
		// Fixed row height of 70; the layout is inflated without attaching and is added to this
		// view only after the fields are filled.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 70));
		view = LayoutInflater.from(mContext).inflate(R.layout.view_domain_mail_add, this, false);
		et_alias = (EditText) view.findViewById(R.id.et_alias);
		et_target = (EditText) view.findViewById(R.id.et_target);
		tv_domain = (TextView) view.findViewById(R.id.tv_domain);
		tv_head = (TextView) view.findViewById(R.id.tv_head);
		btn_add = (Button) view.findViewById(R.id.btn_add);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		tv_domain.setText("@" + domain.domainname);
		btn_add.setOnClickListener(new AddOnClickListener());
		if(mail != null){
			btn_add.setText(mContext.getString(R.string.save));
			tv_head.setText(mContext.getString(R.string.edit_mail));
			et_alias.setText(mail.address.replace("@" + domain.domainname, ""));
			et_target.setText(mail.target);
		}
		
		addView(view);
	}
	
	@Override
	public void disableActions(){
		btn_add.setEnabled(false);
		btn_cancel.setEnabled(false);
		btn_add.setTextColor(getResources().getColor(R.color.light_grey));
		btn_cancel.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions(){
		btn_add.setEnabled(true);
		btn_cancel.setEnabled(true);
		btn_add.setTextColor(getResources().getColor(R.color.white));
		btn_cancel.setTextColor(getResources().getColor(R.color.white));
	}
	
	protected void setMail(UserDomainMail mail){
		this.mail = mail;
	}

	/**
	 * Buttons stay disabled until the password check answers; deny and cancel re-enable them and
	 * show a message, and allow sends the alias and target text as they are at that moment, with
	 * the reply arriving in dataAvailable or dataError.
	 */
	protected void saveAlias() {
		disableActions();
		
        MasterPassword.checkMasterPassword(mContext, new IMasterPassword(){
    
            @Override
            public void deny() {
                parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.password_wrong));
                enableActions();
            }
    
            @Override
            public void cancel() {
                enableActions();
                parentFragment.buildDismissDialog(mContext.getString(R.string.password_cancel));
            }
    
            @Override
            public void allow() {
                parentFragment.getActivity().setProgressBarIndeterminateVisibility(true);
                CommunicationHandler.fetchSaveMailRedirect(PortfolioDomainConfigMailAdd.this, domain.domainid, et_alias.getText().toString(), et_target.getText().toString());
            }
            
        });
	}

    @Override
    public void dataAvailable(Communication identifier, JSONObject data) {
        if(identifier  == Communication.FETCH_SAVE_MAIL_REDIRECT ){
            if(parentFragment.isSuccessful(data)){
                try {
                    
                    if(mail == null){
                        UserDomainMail item = new UserDomainMail(et_alias.getText().toString() + "@" + domain.domainname, et_target.getText().toString(), domain);
                        domain.mails.add(item);
                        item.save();  
                    }
                    else{
                        mail.address = et_alias.getText().toString() + "@" + domain.domainname;
                        mail.target = et_target.getText().toString();
                        mail.save();
                    }
                    domain.save();
                    enableActions();
                    
                    if(parentFragment.getActivity() != null){
                        parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
                    }

                    try {
                        // The result code picks the message: 410 uses mail_save_success_new and
                        // 411 uses mail_save_success, both formatted with the alias; any other
                        // code shows no dialog and leaves the form open.
                        JSONObject result = data.getJSONObject("result");
                        if (result.getInt("code") == 410) {
                            String str = getResources().getString(R.string.mail_save_success_new);
                            parentFragment.buildDismissDialog(String.format(str, et_alias.getText().toString()), new DismissListener());
                        }
                        if (result.getInt("code") == 411) {
                            String str = getResources().getString(R.string.mail_save_success);
                            parentFragment.buildDismissDialog(String.format(str, et_alias.getText().toString()), new DismissListener());
                        }
                    }
                    catch(Exception e) {
                        parentFragment.showError(e);
                    }
                }
                catch (Exception e) {
                    parentFragment.showError(e);
                }
                
                // Runs after both success and caught errors so the keyboard is always hidden once
                // the server reports success, while the activity still exists.
                if(parentFragment.getActivity() != null){
                    InputMethodManager imm = (InputMethodManager)parentFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btn_add.getWindowToken(), 0);
                }
            }
            else {
                // On an unsuccessful reply, only the buttons and the progress indicator are
                // restored, and only while the activity still exists.
                if(parentFragment.getActivity() != null){
                    enableActions();
                    parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }
        }
    }

    @Override
    public void dataError(Exception exception) {       
        if(exception instanceof VerifyEMailException){
            if(parentFragment.getActivity() != null){
                parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
                enableActions();
            }
            parentFragment.buildDismissDialog(getResources().getString(R.string.verify_email));
        }else{
            parentFragment.showError(exception);
        }
    }
    
    private class AddOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            // The target is lowercased and written back into the field before validation, so both
            // the request and the stored record use the lowercase form.
            String target = et_target.getText().toString().toLowerCase();
            et_target.setText(target);
            if(et_alias.getText().length() <= 0){
                parentFragment.buildDismissDialog(mContext.getString(R.string.no_alias));
            }
            else if(et_target.getText().length() <= 2){
                parentFragment.buildDismissDialog(mContext.getString(R.string .no_target));
            }
            else{
                boolean aliasAlreadyExists=false;
                try {
                    // A matching address turns this into an edit of that record: setMail makes
                    // dataAvailable update it instead of adding a duplicate; any other alias is
                    // a new record.
                    setMail(null);
                    for(UserDomainMail mail : UserDomainMail.getUserDomainMailByDomain(domain)){
                        // Exact, case-sensitive comparison against the full address; the alias is
                        // not lowercased, so "Info" and "info" count as different addresses.
                        if(mail.address.equals(et_alias.getText() + "@" + domain.domainname)){
                            setMail(mail);
                            aliasAlreadyExists = true;
                        }
                    } 
                }
                catch (SQLException e) {
                   // If the lookup throws, the error is shown, but aliasAlreadyExists stays false
                   // and mail stays null, so the flow continues into saveAlias as a new record.
                   parentFragment.showError(e);
                }
                 
                if(!aliasAlreadyExists){                                 
                    saveAlias();
                }
                else{
                    // Non-cancelable confirmation; No only closes the dialog, and Yes saves with
                    // mail already set to the matched record, so the save becomes an update.
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentFragment.getActivity());
                    builder.setMessage(parentFragment.getString(R.string.alias_already_existing));
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
    
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                        
                    });
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();               
                            saveAlias();
                        }
                        
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }
    
    /**
     * Closes the form through the host callback after the user acknowledges the success dialog.
     */
    private class DismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            viewCallback.dismissView();
        }
    }
}
