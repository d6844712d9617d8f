/*
 * Lets the user choose how a domain redirects (header, frame or hiding) or restore the default,
 * and sends that choice to the server. onResume and refresh load the selected domain from
 * TempHandler, and aproveStatus fills the radio buttons and fields from it. Save and restore both
 * pass a master password check and then call CommunicationHandler.fetchSaveRedirect with this
 * fragment as callback. savedTyp records what was sent, so dataAvailable can copy the matching
 * fields into the domain, save it and rebuild the screen.
 */
package com.gardelor.view.fragment.portfolio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.RedirectTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

/**
 * Implements IDataAvailable so that every fetchSaveRedirect call started here reports back through
 * dataAvailable or dataError.
 */
public class PortfolioDomainConfigRedirectFragment extends UDAGFragment implements IDataAvailable {

	private View view;
	private RadioButton rb_header, rb_frame, rb_url;
	private Button btn_header, btn_frame, btn_url, btn_save, btn_standart;
	private TextView tv_info;
	private LinearLayout ll_frame,ll_info;
	private EditText et_redirectUrl, et_redirectDescription, et_redirectFavicon,et_redirectPagetitle, et_redirectSearchkey;
	/**
	 * Type of the last request sent, set just before each fetchSaveRedirect call. dataAvailable
	 * reads it instead of the radio buttons, which the user may have changed while the request was
	 * pending.
	 */
	private RedirectTyp savedTyp;

	/**
	 * Domain being edited, taken from TempHandler in onResume and refresh; aproveStatus
	 * dereferences it, so it must be set before that method runs.
	 */
	private UserDomain domain;

	/**
	 * Only inflates the layout, looks up the widgets and attaches listeners; the widgets are
	 * filled later in onResume, once domain is known.
	 */
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) throws Exception {

		view = inflater.inflate(
				R.layout.fragment_portfolio_domain_config_redirect, container,
				false);
		rb_header = (RadioButton) view.findViewById(R.id.rb_header);
		rb_frame = (RadioButton) view.findViewById(R.id.rb_frame);
		rb_url = (RadioButton) view.findViewById(R.id.rb_url);
		ll_frame = (LinearLayout) view.findViewById(R.id.ll_frame);
		btn_header = (Button) view.findViewById(R.id.btn_header);
		btn_frame = (Button) view.findViewById(R.id.btn_frame);
		btn_url = (Button) view.findViewById(R.id.btn_url);
		btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_standart = (Button) view.findViewById(R.id.btn_standard);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		ll_info = (LinearLayout) view.findViewById(R.id.ll_info);

		et_redirectUrl = (EditText) view.findViewById(R.id.et_redirectUrl);
		et_redirectDescription = (EditText) view.findViewById(R.id.et_redirectDescription);
		et_redirectFavicon = (EditText) view.findViewById(R.id.et_redirectFavicon);
		et_redirectPagetitle = (EditText) view.findViewById(R.id.et_redirectTitle);
		et_redirectSearchkey = (EditText) view.findViewById(R.id.et_redirectSearchKey);


		// The listener clears all three buttons and re-checks the one just checked, so at most one
		// stays checked.
		rb_header.setOnCheckedChangeListener(new RedirectCheckListener());
		rb_frame.setOnCheckedChangeListener(new RedirectCheckListener());
		rb_url.setOnCheckedChangeListener(new RedirectCheckListener());

		btn_header.setOnClickListener(new InfoButtonClickListener());
		btn_frame.setOnClickListener(new InfoButtonClickListener());
		btn_url.setOnClickListener(new InfoButtonClickListener());
		btn_standart.setOnClickListener(new StandartClickListener());

		btn_save.setOnClickListener(new RedirectSaveClickListener());

		return view;
	}



	/**
	 * Resets the screen, then shows the stored type: header and hiding check their button and fill
	 * the URL, and frame also fills the four frame fields. Own nameservers and any other type
	 * check no button and show an info text instead. Checking a button here goes through
	 * RedirectCheckListener, which for frame also shows the frame fields. Only the URL field is
	 * cleared first, so frame fields from an earlier domain stay in place unless frame is the
	 * stored type.
	 */
	private void aproveStatus() {
		ll_info.setVisibility(View.GONE);
		et_redirectUrl.setText("");
		rb_frame.setChecked(false);
		rb_header.setChecked(false);
		rb_url.setChecked(false);
		switch (domain.redirecttyp) {
			case RedirectTypHeader:
				rb_header.setChecked(true);
				et_redirectUrl.setText(domain.redirecturl);
				break;
			case RedirectTypFrame:
				rb_frame.setChecked(true);
				et_redirectUrl.setText(domain.redirecturl);
				et_redirectDescription.setText(domain.frame_description);
				et_redirectFavicon.setText(domain.frame_faviconurl);
				et_redirectPagetitle.setText(domain.frame_pagetitle);
				et_redirectSearchkey.setText(domain.frame_searchkeywords);
				break;
			case RedirectTypNameserver:
				ll_info.setVisibility(View.VISIBLE);
				tv_info.setText(getString(R.string.ownnameservertext));
				break;
			case RedirectTypHiding:
				rb_url.setChecked(true);
				et_redirectUrl.setText(domain.redirecturl);
				break;
			default:
				ll_info.setVisibility(View.VISIBLE);
				tv_info.setText(getString(R.string.redirect_vorlage));
				break;
		}

		// Save and restore are only usable when the stored type matched one of the three buttons.
		if (rb_frame.isChecked() || rb_header.isChecked() || rb_url.isChecked())
			enableActions();
		else
			disableActions();

		// For own nameservers, saving, restoring and changing the type are all blocked; any other
		// domain gets the radio buttons back.
		if (domain.redirecttyp == RedirectTyp.RedirectTypNameserver) {
			btn_save.setEnabled(false);
			btn_standart.setEnabled(false);
			btn_save.setTextColor(getResources().getColor(R.color.light_grey));
			btn_standart.setTextColor(getResources().getColor(R.color.light_grey));
			rb_frame.setEnabled(false);
			rb_header.setEnabled(false);
			rb_url.setEnabled(false);
		} else {
			rb_frame.setEnabled(true);
			rb_header.setEnabled(true);
			rb_url.setEnabled(true);
		}
	}

	/**
	 * Deaktiviert die Buttons
	 */
	public void disableActions() {
		btn_save.setEnabled(false);
		btn_standart.setEnabled(false);
		btn_save.setTextColor(getResources().getColor(R.color.light_grey));
		btn_standart.setTextColor(getResources().getColor(R.color.light_grey));
	}


	/**
	 * Re-enables save and restore and sets their text back to white after they were greyed out.
	 */
	public void enableActions() {
		btn_save.setEnabled(true);
		btn_standart.setEnabled(true);
		btn_save.setTextColor(Color.WHITE);
		btn_standart.setTextColor(Color.WHITE);
	}


	/**
	 * enableActions runs before the success check, so a failed answer gives the buttons back but
	 * leaves domain unchanged.
	 */
	public void dataAvailable(Communication identifier, JSONObject data) {
		enableActions();
		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(false);

		if (isSuccessful(data)) {
			// All redirect fields are emptied first, so only the fields that the saved type uses
			// carry values afterwards. For example, a header save after an earlier frame redirect
			// leaves the four frame fields empty.
			domain.redirecttyp = savedTyp;
			domain.redirecturl = "";
			domain.frame_description = "";
			domain.frame_faviconurl = "";
			domain.frame_pagetitle = "";
			domain.frame_searchkeywords = "";

			if (savedTyp == RedirectTyp.RedirectTypHeader || savedTyp == RedirectTyp.RedirectTypHiding) {
				// The field already holds the URL exactly as sent, including the scheme that
				// allow() may have added.
				domain.redirecturl = et_redirectUrl.getText().toString();
				if (getActivity() != null) {
					String strFormat = getResources().getString(R.string.redirect_save_success);
					buildDismissDialog(String.format(strFormat, domain.domainname));
				}
			}
			if (savedTyp == RedirectTyp.RedirectTypFrame) {
				domain.redirecturl = et_redirectUrl.getText().toString();
				domain.frame_description = et_redirectDescription.getText().toString();
				domain.frame_faviconurl = et_redirectFavicon.getText().toString();
				domain.frame_pagetitle = et_redirectPagetitle.getText().toString();
				domain.frame_searchkeywords = et_redirectSearchkey.getText().toString();
				if (getActivity() != null) {
					String strFormat = getResources().getString(R.string.redirect_save_success);
					buildDismissDialog(String.format(strFormat, domain.domainname));
				}
			}
			// A restore stores the domain as RedirectTypVorlage, which aproveStatus shows through
			// its default branch as template text with the buttons disabled.
			if (savedTyp == RedirectTyp.RedirectRestore) {
				domain.redirecttyp = RedirectTyp.RedirectTypVorlage;
				if (getActivity() != null) {
					String strFormat = getResources().getString(R.string.redirect_std_save_success);
					buildDismissDialog(String.format(strFormat, domain.domainname));
				}
			}

			// Persists the updated domain before the screen is rebuilt from it.
			domain.save();

			// aproveStatus() rebuilds the whole screen from the updated domain and its result
			// decides whether the buttons stay enabled; a detached fragment keeps only the saved
			// domain.
			if (getActivity() != null) {
				aproveStatus();

				// Closes the soft keyboard that was left open from typing into the edit fields.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btn_save.getWindowToken(), 0);
			}


		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the selected domain each time the fragment becomes visible, so changes made
		// elsewhere show up here.
		domain = TempHandler.getSelectedDomain();
		aproveStatus();
	}

	@Override
	public void dataError(Exception e) {
		// For an unverified e-mail, the progress indicator stops and the buttons come back. Other
		// errors go to showError, and this branch does not re-enable the buttons itself.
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

	public boolean handleBackPressed() {
		return false;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.portfolio);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_portfolio_domain_config_redirect;
	}

	/**
	 * Does the same as onResume, so callers can reload the selected domain without a lifecycle
	 * change.
	 */
	public void refresh() {
		domain = TempHandler.getSelectedDomain();
		aproveStatus();
	}

	/**
	 * A single listener class serves all three info buttons; it tells them apart by comparing the
	 * clicked view and shows the matching help text.
	 */
	private class InfoButtonClickListener implements OnClickListener {
		public void onClick(View v) {

			if (v.equals(btn_header)) {
				buildDismissDialog(getString(R.string.header_info));
			} else if (v.equals(btn_frame)) {
				buildDismissDialog(getString(R.string.frame_info));
			} else if (v.equals(btn_url)) {
				buildDismissDialog(getString(R.string.hiding_info));
			}
		}
	}

	/**
	 * An uncheck event leaves all three buttons cleared and the frame fields hidden, without
	 * disabling the actions. A check event then re-checks the clicked button and enables the
	 * actions. Only frame shows the extra fields.
	 */
	private class RedirectCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			rb_frame.setChecked(false);
			rb_url.setChecked(false);
			rb_header.setChecked(false);
			ll_frame.setVisibility(View.GONE);


			if (buttonView.equals(rb_header) && isChecked) {
				enableActions();
				rb_header.setChecked(true);
			} else if (buttonView.equals(rb_frame) && isChecked) {
				enableActions();
				rb_frame.setChecked(true);
				ll_frame.setVisibility(View.VISIBLE);
			} else if (buttonView.equals(rb_url) && isChecked) {
				enableActions();
				rb_url.setChecked(true);
			}

		}

	}

	/**
	 * The URL is lowercased and written back before checking, so the check and the request both
	 * use the lowercase text.
	 */
	private class RedirectSaveClickListener implements OnClickListener {
		public void onClick(View v) {
			disableActions();
			String redirectUrl = et_redirectUrl.getText().toString().toLowerCase();
			et_redirectUrl.setText(redirectUrl);

			// Anything of three characters or fewer is rejected before asking for a password. For
			// example, "a.b" is refused and "ab.c" passes.
			if (et_redirectUrl.getText().toString().length() <= 3) {
				enableActions();
				buildDismissDialog(getString(R.string.no_redirect_url));
			} else {

				// deny and cancel both re-enable the buttons and show a dialog. Only allow sends a
				// request, and it leaves the buttons disabled until the server answers.
				MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword() {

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
						getActivity().setProgressBarIndeterminateVisibility(true);
						String redirectUrl = et_redirectUrl.getText().toString();
						if(!redirectUrl.startsWith("http://") && !redirectUrl.startsWith("https://"))
							redirectUrl = "http://"+redirectUrl;
						// The field shows, and the saved domain takes, the URL as sent.
						et_redirectUrl.setText(redirectUrl);

						// Header and hiding send only the URL. Frame adds page title, search
						// keywords, description and favicon, in that order after the URL, with
						// null in the third argument each time.
						if (rb_header.isChecked()) {
							savedTyp = RedirectTyp.RedirectTypHeader;
							CommunicationHandler.fetchSaveRedirect(
									PortfolioDomainConfigRedirectFragment.this,
									domain.domainid,
									null,
									savedTyp,
									redirectUrl,
									null,
									null,
									null,
									null);
						} else if (rb_frame.isChecked()) {
							savedTyp = RedirectTyp.RedirectTypFrame;
							String s_pagetitle = et_redirectPagetitle.getText().toString();
							String s_favicon = et_redirectFavicon.getText().toString();
							String s_description = et_redirectDescription.getText().toString();
							String s_searchkey = et_redirectSearchkey.getText().toString();
							CommunicationHandler.fetchSaveRedirect(
									PortfolioDomainConfigRedirectFragment.this,
									domain.domainid,
									null,
									savedTyp,
									redirectUrl,
									s_pagetitle,
									s_searchkey,
									s_description,
									s_favicon);
						} else if (rb_url.isChecked()) {
							savedTyp = RedirectTyp.RedirectTypHiding;
							CommunicationHandler.fetchSaveRedirect(
									PortfolioDomainConfigRedirectFragment.this,
									domain.domainid,
									null,
									savedTyp,
									redirectUrl,
									null,
									null,
									null,
									null);
						}
					}
				});
			}
		}
	}

	/**
	 * Restoring needs both the master password and a yes in a confirmation dialog before any
	 * request is sent.
	 */
	private class StandartClickListener implements OnClickListener {
		public void onClick(View v) {
			disableActions();

			MasterPassword.checkMasterPassword(getActivity(), new IMasterPassword() {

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
					// Because the dialog is not cancelable, it can only close through yes or no,
					// so the buttons end up either re-enabled or waiting on a request.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.tip_vorlage_add))
							.setCancelable(false)
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Answering no dismisses the dialog and gives the buttons
									// back.
									enableActions();
									dialog.cancel();
								}
							})
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									getActivity().setProgressBarIndeterminateVisibility(true);

									// Set before the request so that dataAvailable treats the
									// answer as a restore and shows the restore message.
									savedTyp = RedirectTyp.RedirectRestore;
									CommunicationHandler.fetchSaveRedirect(PortfolioDomainConfigRedirectFragment.this, domain.domainid, null, RedirectTyp.RedirectRestore, null, null, null, null,null);

									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}

			});

		}
	}

}
