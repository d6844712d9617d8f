/*
 * Shows a domain's mail addresses as rows, lets the user check rows in an edit mode and delete
 * them, and edits the domain's catch-all address. The constructor inflates the layout, wires the
 * listeners, builds the rows with fillMails and sets the catch-all controls from the domain.
 * Deleting and saving the catch-all both pass a master password check, disable the controls and
 * call CommunicationHandler with this view as the callback. Results come back through
 * dataAvailable or dataError, which update and save the domain and re-enable the controls. Deletes
 * run one request at a time from the delItems queue, and each confirmed delete starts the next.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainMail;
import com.gardelor.model.enums.CatchAllStatus;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.utils.Util;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Summary: View for overview of email addresses.
 * <p/>
 * The Overview list of Emails of a domain. Selected Email addresses can be deleted.
 * Also you can set a Catch all address.
 */
public class PortfolioDomainConfigMailOverview extends LinearLayout implements IDataAvailable, ICheckListener {

    private Context mContext;
    private UDAGFragment parentFragment;
    private View view;
    private UserDomain domain;
    private IMailViewCallback viewCallback;
    /**
     * True while rows show their checkboxes; addMailRow creates new rows in this mode, and editOff
     * clears it.
     */
    private boolean editMode;
    private Button btn_add;
    private Button btn_edit;
    private LinearLayout ll_mails;
    private CheckBox cb_catchall;
    private EditText et_catchall;
    private Button btn_savecatchall;
    /**
     * Rows now shown, in domain.mails order; fillMails rebuilds it, and the edit, toogle and
     * delete code scan it for checked rows.
     */
    private List<UserDomainMailListItem> listItems;
    private Button btn_catchallinfo;
    /**
     * Mails still to delete in the current batch; the head is the mail whose request is running,
     * and it is removed only after a successful response.
     */
    private List<UserDomainMail> delItems;
    private TextView tv_ownmxrecords;

    public PortfolioDomainConfigMailOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortfolioDomainConfigMailOverview(Context context) {
        super(context);
    }

    /**
     * The parent fragment must be attached, because its activity is used as both the view's
     * context and the inflater's context.
     */
    public PortfolioDomainConfigMailOverview(UDAGFragment parent, UserDomain domain, IMailViewCallback viewCallback) {
        super(parent.getActivity());
        this.parentFragment = parent;
        this.domain = domain;
        this.mContext = parentFragment.getActivity();
        this.viewCallback = viewCallback;

        // The height of 70 is in raw pixels, since this LayoutParams constructor takes pixel
        // values.
        setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70));
        // Inflated without attaching so all lookups and listeners are set up first; addView at the
        // end attaches it.
        view = LayoutInflater.from(mContext).inflate(R.layout.view_domain_mail_overview, this, false);
        btn_add = (Button) view.findViewById(R.id.btn_add);
        btn_edit = (Button) view.findViewById(R.id.btn_edit);

        ll_mails = (LinearLayout) view.findViewById(R.id.ll_mails);

        cb_catchall = (CheckBox) view.findViewById(R.id.cb_catchall);
        et_catchall = (EditText) view.findViewById(R.id.et_catchall);
        btn_savecatchall = (Button) view.findViewById(R.id.btn_savecatchall);
        btn_catchallinfo = (Button) view.findViewById(R.id.btn_catchallinfo);

        tv_ownmxrecords = (TextView) view.findViewById(R.id.tv_ownmxrecords);
        // The own-MX notice is shown only when the domain's ownmxrecords flag is set.
        if (domain.ownmxrecords) {
            tv_ownmxrecords.setVisibility(View.VISIBLE);
        } else {
            tv_ownmxrecords.setVisibility(View.GONE);
        }

        btn_edit.setOnClickListener(new EditOnClickListener());

        btn_savecatchall.setOnClickListener(new SaveCatchAllOnClickListener());

        btn_catchallinfo.setOnClickListener(new InfoOnClickListener());

        // Toggling the checkbox only enables or disables the target field; nothing is saved until
        // the save button is pressed.
        cb_catchall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    disableCatchallEdit();
                } else {
                    enableCatchallEdit();
                }

            }
        });

        fillMails();
        reloadCatchAllState();

        addView(view);

    }

    /**
     * The info shows an information of a Catch all Email adresses
     */
    private class InfoOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.catchall_info));
        }
    }

    /**
     * Switches the edit mode on; in edit mode it deletes the checked Emails or switches the edit mode off
     */
    private class EditOnClickListener implements OnClickListener {
        /**
         * The edit button has three stages: outside edit mode it turns edit mode on; in edit mode
         * with no row checked it turns it off; with at least one row checked it disables the
         * controls and starts the delete.
         */
        @Override
        public void onClick(View v) {
            if (editMode) {
                boolean atleastOne = false;

                for (UserDomainMailListItem item : listItems) {
                    if (item.isChecked()) {
                        atleastOne = true;
                    }
                }

                if (atleastOne) {
                    disableActions();
                    deleteSelected();
                } else {
                    editOff();
                }

            } else {
                editMode = true;
                for (UserDomainMailListItem item : listItems) {
                    item.setEditMode(editMode);
                }
                setEditFinish();
            }
        }
    }

    /**
     * Rebuilds the list from domain.mails, clearing old rows and listItems first so repeated calls
     * never duplicate rows.
     */
    public void fillMails() {
        ll_mails.removeAllViews();
        if (listItems == null) {
            listItems = new ArrayList<UserDomainMailListItem>();
        }
        listItems.clear();

        // With no mails a placeholder text is shown instead; it is not added to listItems, so the
        // edit and delete code sees an empty list.
        if (domain.mails.size() == 0) {
            LayoutParams ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ll_params.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.padding_top), 0, 0);
            TextView tv = new TextView(mContext);
            tv.setLayoutParams(ll_params);
            tv.setText(mContext.getText(R.string.no_mails));
            tv.setGravity(Gravity.LEFT);
            ll_mails.addView(tv);
        } else {
            for (final UserDomainMail mail : domain.mails) {
                addMailRow(mail);
            }
        }

    }

    /**
     * Add a Email to the list for deletion or editing
     *
     * @param mail - the Email as UserDomainMail
     */
    private void addMailRow(final UserDomainMail mail) {
        // The row is created in the current edit mode, so a rebuild during edit mode keeps the
        // checkboxes visible.
        UserDomainMailListItem item = new UserDomainMailListItem(mContext, mail, editMode, this);
        ll_mails.addView(item);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a row passes its mail to the callback and does not check the row.
                viewCallback.setItem(mail);
            }
        });

        listItems.add(item);

    }

    /**
     * Counts the checked rows to pick the edit button label: for example two checked rows give
     * count 2 and the red delete button, and zero checked rows gives the finish button.
     */
    @Override
    public void toogle() {
        int count = 0;

        for (UserDomainMailListItem item : listItems) {
            if (item.isChecked()) {
                count++;
            }
        }

        if (count > 0) {
            setEditDelete();
        } else {
            setEditFinish();
        }

    }

    @Override
    public void disableActions() {
        btn_add.setEnabled(false);
        btn_edit.setEnabled(false);
        btn_savecatchall.setEnabled(false);
        cb_catchall.setEnabled(false);

        btn_add.setTextColor(getResources().getColor(R.color.light_grey));
        btn_edit.setTextColor(getResources().getColor(R.color.light_grey));
        btn_savecatchall.setTextColor(getResources().getColor(R.color.light_grey));

    }

    @Override
    public void enableActions() {
        btn_add.setEnabled(true);
        btn_edit.setEnabled(true);
        btn_savecatchall.setEnabled(true);
        cb_catchall.setEnabled(true);

        btn_add.setTextColor(Color.WHITE);
        btn_edit.setTextColor(Color.WHITE);
        btn_savecatchall.setTextColor(Color.WHITE);
    }

    /**
     * Asks for the master password and deletes all selected Emails
     */
    private void deleteSelected() {
        // On deny or cancel the controls come back and edit mode ends with nothing deleted; on
        // allow the checked rows' mails are queued in list order and the first request starts.
        MasterPassword.checkMasterPassword(parentFragment.getActivity(), new IMasterPassword() {
            @Override
            public void deny() {
                parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.password_wrong));
                enableActions();
                editOff();
            }

            @Override
            public void cancel() {
                enableActions();
                parentFragment.buildDismissDialog(mContext.getString(R.string.password_cancel));

                editOff();
            }

            @Override
            public void allow() {
                delItems = new ArrayList<UserDomainMail>();

                for (UserDomainMailListItem item : listItems) {
                    if (item.isChecked()) {
                        delItems.add(item.getMail());
                    }
                }

                deleteNext();

            }
        });

    }

    /**
     * Deletes the next pending Email, or finishes when none is left
     */
    private void deleteNext() {
        // Each call shows the progress indicator before checking the queue, so an empty queue
        // shows it briefly and then hides it again.
        if (parentFragment.getActivity() != null) {
            parentFragment.getActivity().setProgressBarIndeterminateVisibility(true);
        }

        // An empty queue means every selected mail was removed; the list is rebuilt at this point
        // (or on a failed delete), so rows deleted earlier in the batch stay visible until then.
        if (delItems.size() == 0) {
            enableActions();
            editOff();
            fillMails();

            if (parentFragment.getActivity() != null) {
                parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
            }

            parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.mail_delete_success));

        } else {
            UserDomainMail item = delItems.get(0);
            CommunicationHandler.fetchDeleteMailRedirect(this, item.domain.domainid, item.address.replace("@" + domain.domainname, ""));
        }

    }

    @Override
    public void dataAvailable(Communication identifier, JSONObject data) {
        if (identifier == Communication.FETCH_DELETE_MAIL_REDIRECT)

        {
            // The head is removed from domain.mails, the domain is saved and the mail record
            // deleted before the queue is advanced, so the next request starts only after the
            // server confirmed this one.
            if (parentFragment.isSuccessful(data)) {
                try {
                    UserDomainMail item = delItems.get(0);
                    domain.mails.remove(item);
                    domain.save();
                    item.delete();
                    delItems.remove(0);
                    deleteNext();
                } catch (Exception e) {
                    parentFragment.showError(e);
                }

            } else {
                // On a failed delete the rest of the queue is dropped and the list is rebuilt
                // without the mails deleted so far.
                enableActions();
                fillMails();

                if (parentFragment.getActivity() != null) {
                    parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
                    editOff();
                }
            }
        }

        if (identifier == Communication.FETCH_SAVE_CATCHALL) {
            // Progress is hidden and the controls are re-enabled only while the fragment still has
            // an activity.
            if (parentFragment.getActivity() != null) {
                parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
                enableActions();
            }

            if (parentFragment.isSuccessful(data)) {
                try {

                    // The stored state follows the checkbox, which stays disabled while the request
                    // runs, so it still holds the value sent.
                    if (cb_catchall.isChecked()) {
                        domain.catchall_status = CatchAllStatus.ACTIV;
                        domain.catchall_target = et_catchall.getText().toString();
                    } else {
                        domain.catchall_status = CatchAllStatus.INACTIVE;
                    }

                    domain.save();

                    parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.catch_all_save_success));

                    reloadCatchAllState();
                } catch (Exception e) {
                    parentFragment.showError(e);
                }

                // The keyboard is hidden only after a successful save, using any window token from
                // this view.
                if (parentFragment.getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) parentFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btn_add.getWindowToken(), 0);
                }

            }
        }
    }

    @Override
    public void dataError(Exception e) {
        if (e instanceof VerifyEMailException) {
            if (parentFragment.getActivity() != null) {
                parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
                enableActions();
            }
            parentFragment.buildDismissDialog(getResources().getString(R.string.verify_email));

        } else {
            parentFragment.showError(e);
        }
    }

    /**
     * Leaves edit mode in this view and in every row and resets the button to its edit label.
     */
    private void editOff() {
        editMode = false;
        for (UserDomainMailListItem item : listItems) {
            item.setEditMode(editMode);
        }
        setEditStart();
    }

    /**
     * Saves the Catch all state after the master password was checked
     */
    private class SaveCatchAllOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The controls are disabled first, and each exit path below (deny, cancel, too short a
            // target, or the response) re-enables them.
            disableActions();

            // The target is lowercased and written back, so the field shows the same text that is
            // validated and sent.
            String catchall = et_catchall.getText().toString().toLowerCase();
            et_catchall.setText(catchall);

            if (cb_catchall.isChecked()) {
                // Only a target longer than three characters is accepted: "a@b" (3) is rejected,
                // "a@bc" (4) goes on to the password check.
                if (et_catchall.getText().toString().length() > 3) {
                    MasterPassword.checkMasterPassword(mContext, new IMasterPassword() {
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
                            // The target is read from the field when the password is allowed, not
                            // when the button was pressed.
                            CommunicationHandler.fetchSaveCatchall(PortfolioDomainConfigMailOverview.this, domain.domainid, CatchAllStatus.ACTIV, et_catchall.getText().toString());
                        }
                    });
                } else {
                    enableActions();
                    parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.no_catch_all_url));
                }
            } else {
                MasterPassword.checkMasterPassword(parentFragment.getActivity(), new IMasterPassword() {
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
                        // Turning catch-all off sends no target.
                        CommunicationHandler.fetchSaveCatchall(PortfolioDomainConfigMailOverview.this, domain.domainid, CatchAllStatus.INACTIVE, null);
                    }
                });
            }
        }
    }

    private void reloadCatchAllState() {
        // Any status other than INACTIVE is shown as active. The stored target is shown in both
        // cases, so it stays visible while catch-all is off.
        if (domain.catchall_status == CatchAllStatus.INACTIVE) {
            cb_catchall.setChecked(false);
            et_catchall.setText(domain.catchall_target);
            // The field is enabled or disabled directly because setChecked only notifies the
            // checkbox listener when the checked state changes.
            disableCatchallEdit();
        } else {
            cb_catchall.setChecked(true);
            et_catchall.setText(domain.catchall_target);
            enableCatchallEdit();
        }
    }

    private void disableCatchallEdit() {
        et_catchall.setEnabled(false);
    }

    private void enableCatchallEdit() {
        et_catchall.setEnabled(true);
    }

    /**
     * Finish and edit use the blue background; only the delete stage in setEditDelete switches to
     * red.
     */
    private void setEditFinish() {
        btn_edit.setText(mContext.getResources().getString(R.string.finish));
        Util.setBackground(getResources().getDrawable(R.drawable.blue_button_half), btn_edit);
    }

    private void setEditStart() {
        btn_edit.setText(mContext.getResources().getString(R.string.edit));
        Util.setBackground(getResources().getDrawable(R.drawable.blue_button_half), btn_edit);
    }

    private void setEditDelete() {
        btn_edit.setText(mContext.getResources().getString(R.string.delete));
        Util.setBackground(getResources().getDrawable(R.drawable.red_button_half), btn_edit);
    }

    /**
     * Set a domain for all Emails
     *
     * @param userDomain a domain
     */
    public void setUserDomain(UserDomain userDomain) {
        // Only the reference is replaced; the rows and catch-all controls keep showing the old
        // domain until fillMails or the next rebuild runs.
        this.domain = userDomain;
    }

}
