/*
 * Builds a form row for adding a new subdomain under a given domain, checks the entered name, asks
 * for the master password, then sends a save request and records the result locally. The add click
 * trims and lowercases the input and rejects empty or already-listed names. It then disables the
 * buttons and, once the password is approved, calls CommunicationHandler.fetchSaveRedirect with
 * this view as the IDataAvailable receiver. dataAvailable and dataError reset the buttons and
 * progress indicator and show a dialog, and on success a DismissListener hands the new subdomain
 * to the ISubdomainViewCallback. No listener is set on the cancel button here; the fragment that
 * builds this view supplies it.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainSubdomain;
import com.gardelor.model.enums.RedirectTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

public class PortfolioDomainConfigSubdomainAddview extends RelativeLayout implements IDataAvailable {

  private UDAGFragment parentFragment;
  private Context mContext;
  private UserDomain domain;
  private View view;
  private EditText et_sub;
  private TextView tv_domain;
  private Button btn_add;
  private Button btn_cancel;
  private ISubdomainViewCallback viewCallback;

  public PortfolioDomainConfigSubdomainAddview(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public PortfolioDomainConfigSubdomainAddview(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PortfolioDomainConfigSubdomainAddview(Context context) {
    super(context);
  }

  /**
   * Only this constructor sets the fragment, domain, context and callback and inflates the
   * content; with the other three constructors these fields stay null and the view has no
   * children.
   */
  public PortfolioDomainConfigSubdomainAddview(UDAGFragment parent, UserDomain domain, ISubdomainViewCallback viewCallback) {
    super(parent.getActivity());
    this.parentFragment = parent;
    this.domain = domain;
    this.mContext = parentFragment.getActivity();
    this.viewCallback = viewCallback;

    // AbsListView.LayoutParams takes raw pixels, so the row height is 70 pixels, not
    // density-independent units.
    setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70));

    LayoutInflater inflater = LayoutInflater.from(mContext);
    // The layout takes its layout parameters from this view and is then added as its only child.
    view = inflater.inflate(R.layout.view_domain_subdomain_add, this, false);
    et_sub = (EditText) view.findViewById(R.id.et_sub);
    tv_domain = (TextView) view.findViewById(R.id.tv_domain);
    btn_add = (Button) view.findViewById(R.id.btn_add);
    btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

    // Shows the parent domain as a suffix to the input, e.g. domain example.com is shown as
    // .example.com.
    tv_domain.setText("." + domain.domainname);

    btn_add.setOnClickListener(new AddOnClickListener());

    addView(view);
  }

  private class AddOnClickListener implements OnClickListener {
    public AddOnClickListener() {
    }

    @Override
    public void onClick(View view) {
      // Example: input "  Shop " becomes "shop". It is written back so the field matches what was
      // checked, because dataAvailable reads the name from the field again when saving.
      String new_subdomain = et_sub.getText().toString().trim().toLowerCase();
      et_sub.setText(new_subdomain);
      if (new_subdomain.length() < 1) {
        parentFragment.buildDismissDialog(mContext
                .getString(R.string.no_subdomain_name));
        return;
      } else {
        boolean subDomainExists = false;
        // Each existing subdomain's subdomainurl is compared by exact string equality, and the
        // loop runs over the whole list even after a match.
        for (UserDomainSubdomain d : domain.subdomains) {
          if (d.subdomainurl.equals(new_subdomain)) {
            subDomainExists = true;
          }
        }
        if(subDomainExists) {
          parentFragment.buildDismissDialog(mContext
                  .getString(R.string.subdomain_exists));
          return;
        }
      }
      // The buttons stay disabled until deny or cancel re-enables them. After allow, dataAvailable
      // re-enables them, or dataError does for a VerifyEMailException.
      disableActions();
      MasterPassword.checkMasterPassword(mContext, new IMasterPassword() {

        @Override
        public void deny() {
          parentFragment.buildDismissDialog(mContext.getResources().getString(R.string.password_wrong));
          PortfolioDomainConfigSubdomainAddview.this.enableActions();
        }

        @Override
        public void cancel() {
          PortfolioDomainConfigSubdomainAddview.this.enableActions();
          parentFragment
                  .buildDismissDialog(mContext
                          .getString(R.string.password_cancel));
        }

        @Override
        public void allow() {
          parentFragment.getActivity().setProgressBarIndeterminateVisibility(true);
          CommunicationHandler.fetchSaveRedirect(PortfolioDomainConfigSubdomainAddview.this,
                  domain.domainid, new_subdomain, RedirectTyp.RedirectTypDefault, "http://" + domain.domainname, null, null, null, null);
        }
      });
    }
  }

  @Override
  public void disableActions() {
    btn_add.setEnabled(false);
    btn_cancel.setEnabled(false);
    btn_add.setTextColor(getResources().getColor(R.color.light_grey));
    btn_cancel.setTextColor(getResources().getColor(R.color.light_grey));
  }

  @Override
  public void enableActions() {
    btn_add.setEnabled(true);
    btn_cancel.setEnabled(true);
    btn_add.setTextColor(Color.WHITE);
    btn_cancel.setTextColor(Color.WHITE);
  }

  @Override
  public void dataAvailable(Communication identifier, JSONObject data) {
    // Replies for any other Communication identifier are ignored.
    if (identifier == Communication.FETCH_SAVE_REDIRECT) {
      if (parentFragment.isSuccessful(data)) {
        try {
          UserDomainSubdomain currentSub = new UserDomainSubdomain();
          currentSub.domain = domain;
          // The name comes from et_sub, which the click handler had already normalized.
          currentSub.subdomainurl = et_sub.getText().toString();
          currentSub.redirecttyp = RedirectTyp.RedirectTypDefault;
          // The subdomain is saved before its domain. If either save throws, the outer catch shows
          // the error before enableActions runs, so the buttons stay disabled.
          currentSub.save();
          domain.save();

          enableActions();
          if (parentFragment.getActivity() != null)
            parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
          try {
            String message = getResources().getString(R.string.subdomain_save_success_new);
            // The resource is used as a format string with the entered name as its argument. When
            // the dialog's button is clicked, DismissListener passes currentSub to the callback.
            String finalMessage = String.format(message, et_sub.getText().toString());
            parentFragment.buildDismissDialog(finalMessage, new DismissListener(currentSub));
          } catch (Exception e) {
            parentFragment.showError(e);
          }
        } catch (Exception e) {
          parentFragment.showError(e);
        }

        // The keyboard is hidden after any successful reply, even if the local save failed.
        if (parentFragment.getActivity() != null) {
          InputMethodManager imm = (InputMethodManager) parentFragment.getActivity().getSystemService(
                  Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(btn_add.getWindowToken(), 0);
        }
      } else {
        // A reply that isSuccessful rejects shows no message here; only the buttons and progress
        // indicator are reset.
        enableActions();
        if (parentFragment.getActivity() != null)
          parentFragment.getActivity().setProgressBarIndeterminateVisibility(false);
      }
    }
  }

  @Override
  public void dataError(Exception e) {
    // Only a VerifyEMailException resets the progress indicator and buttons, and only while the
    // fragment still has an activity. Any other error goes to showError with the buttons left
    // disabled.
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
   * Keeps the saved subdomain for the dialog click, so the callback gets the same object that was
   * persisted.
   */
  private class DismissListener implements DialogInterface.OnClickListener {

    private UserDomainSubdomain subdomain;

    public DismissListener(UserDomainSubdomain subdomain) {
      this.subdomain = subdomain;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      viewCallback.dismissAddView(subdomain);
    }
  }

}
