/*
 * Shows the selected nTLD pre-order's name, binding text and price, and binds it on the server
 * once the master password check passes. A tap disables the button, and every outcome of the
 * password check enables it again; only allow sends fetchBindNTLD. The answer comes back through
 * dataAvailable or dataError. On success the domain is marked bound, saved, and a dialog closes
 * the screen.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.NTLDBinding;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

/**
 * Shows the binding terms and price of the selected nTLD pre-order and binds it behind the master
 * password.
 */
public class PortfolioDomainBindviewFragment extends UDAGFragment implements IDataAvailable {

	/**
	 * The domain selected when the view was created; both the bind request and the saved flag use
	 * it.
	 */
	private UserDomain domain;
	private Button btn_bind;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		View view = inflater.inflate(R.layout.fragment_portfolio_domain_bindview, container, false);

		// Read only here, so a later change of the selection does not affect this screen.
		domain = TempHandler.getSelectedDomain();

		((TextView) view.findViewById(R.id.tv_domainname)).setText(domain.domainname);
		((TextView) view.findViewById(R.id.tv_bindingtext)).setText(domain.ntldbinding_text);
		((TextView) view.findViewById(R.id.tv_price)).setText(getString(R.string.price) + " " + domain.ntldbinding_price);

		btn_bind = (Button) view.findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until the password check ends; every outcome enables it again.
				btn_bind.setEnabled(false);
				MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword() {

					@Override
					public void allow() {
						btn_bind.setEnabled(true);
						// dataAvailable hides the spinner; dataError hides it only in the
						// verify-email case.
						getActivity().setProgressBarIndeterminateVisibility(true);
						CommunicationHandler.fetchBindNTLD(PortfolioDomainBindviewFragment.this, domain.domainid);
					}

					@Override
					public void deny() {
						btn_bind.setEnabled(true);
						buildDismissDialog(getString(R.string.password_wrong));
					}

					@Override
					public void cancel() {
						btn_bind.setEnabled(true);
						buildDismissDialog(getString(R.string.password_cancel));
					}
				});
			}
		});

		return view;
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// The fragment may be detached by the time the answer arrives, so the activity is checked
		// before use.
		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(false);
		// An unsuccessful result returns here and leaves the stored domain unbound.
		if (!isSuccessful(data))
			return;

		// The overview hides bind and delete for a bound domain when it resumes.
		domain.ntldbinding = NTLDBinding.YES;
		// Saved before the dialog, so the bound state persists even if the dialog is never tapped.
		domain.save();
		buildDismissDialog(String.format(getString(R.string.ntld_bind_success), domain.domainname), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// In dual pane this fragment shares the activity, so only it is popped; in single
				// pane the hosting activity finishes.
				if (isDualPane())
					getFragmentManager().popBackStack();
				else if (getActivity() != null)
					getActivity().finish();
			}
		});
	}

	@Override
	public void dataError(Exception e) {
		// A verify-email error gets its own message and re-enables the button; every other error
		// goes to showError.
		if (e instanceof VerifyEMailException) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			buildDismissDialog(getString(R.string.verify_email));
		} else
			showError(e);
	}

	@Override
	public void disableActions() {
		btn_bind.setEnabled(false);
		// The grey text marks the disabled state; enableActions restores white.
		btn_bind.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		btn_bind.setEnabled(true);
		btn_bind.setTextColor(Color.WHITE);
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.ntlds);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_portfolio_domain_bindview;
	}
}
