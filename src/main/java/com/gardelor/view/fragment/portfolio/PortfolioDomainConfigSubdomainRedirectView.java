/*
 * A list row that shows one subdomain's redirect setting and lets the user choose header, frame or
 * hiding redirect, edit the target URL and the frame page metadata, save it, or restore the
 * default. The constructor inflates the layout, wires the listeners and calls aproveStatus, which
 * rebuilds the form from the subdomain model. Saving and restoring both pass the master-password
 * check, record the request kind in savedTyp, and call CommunicationHandler.fetchSaveRedirect with
 * this view as the IDataAvailable receiver. dataAvailable then copies the form into the model
 * according to savedTyp, saves it and redraws the form. Save and default stay disabled while a
 * prompt or request is pending.
 */
package com.gardelor.view.fragment.portfolio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomainSubdomain;
import com.gardelor.model.enums.RedirectTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import org.json.JSONObject;

public class PortfolioDomainConfigSubdomainRedirectView extends
		RelativeLayout implements IDataAvailable {

	/**
	 * The caller's model object: a successful save changes it in place and saves it, and cancel
	 * hands it back through viewCallback.
	 */
	private UserDomainSubdomain subdomain;
	private UDAGFragment parentFragment;
	private Context mContext;

	private View view;
	private TextView tv_subdomain;
	private RadioButton rb_header;
	private RadioButton rb_frame;
	private RadioButton rb_url;
	private LinearLayout ll_frame;
	private Button btn_header;
	private Button btn_frame;
	private Button btn_url;
	private Button btn_save;
	private Button btn_standart;
	private Button btn_cancel;

	private TextView tv_info;
	private LinearLayout ll_info;
	private ISubdomainViewCallback viewCallback;

	private EditText et_redirectUrl;

	private EditText et_redirectDescription;

	private EditText et_redirectFavicon;

	private EditText et_redirectPagetitle;

	private EditText et_redirectSearchkey;

	/**
	 * Set just before each fetchSaveRedirect call so that dataAvailable knows which fields the
	 * reply should commit to the model.
	 */
	private RedirectTyp savedTyp;

	/*****
	 * Constructor
	 *****/

	public PortfolioDomainConfigSubdomainRedirectView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PortfolioDomainConfigSubdomainRedirectView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public PortfolioDomainConfigSubdomainRedirectView(Context context) {
		super(context);
	}

	/**
	 * Main constructor used by the fragment; the other three only call the superclass and leave
	 * every field null.
	 */
	public PortfolioDomainConfigSubdomainRedirectView(UDAGFragment parent,
			final UserDomainSubdomain subdomain,
			ISubdomainViewCallback viewCallback) {

		super(parent.getActivity());
		parentFragment = parent;
		this.subdomain = subdomain;
		this.mContext = parentFragment.getActivity();
		this.viewCallback = viewCallback;

		// Row height is a raw 70 pixels inside a list parent.
		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, 70));

		// Inflated without attaching and added at the end of the constructor, after aproveStatus
		// has filled it in.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_domain_subdomain_redirect, this, false);

		tv_subdomain = (TextView) view.findViewById(R.id.tv_subdomainname);
		rb_header = (RadioButton) view.findViewById(R.id.rb_header);
		rb_frame = (RadioButton) view.findViewById(R.id.rb_frame);
		rb_url = (RadioButton) view.findViewById(R.id.rb_url);
		ll_frame = (LinearLayout) view.findViewById(R.id.ll_frame);
		btn_header = (Button) view.findViewById(R.id.btn_header);
		btn_frame = (Button) view.findViewById(R.id.btn_frame);
		btn_url = (Button) view.findViewById(R.id.btn_url);
		btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_standart = (Button) view.findViewById(R.id.btn_standard);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		tv_info = (TextView) view.findViewById(R.id.tv_info);
		ll_info = (LinearLayout) view.findViewById(R.id.ll_info);

		et_redirectUrl = (EditText) view.findViewById(R.id.et_redirectUrl);
		et_redirectDescription = (EditText) view
				.findViewById(R.id.et_redirectDescription);
		et_redirectFavicon = (EditText) view
				.findViewById(R.id.et_redirectFavicon);
		et_redirectPagetitle = (EditText) view
				.findViewById(R.id.et_redirectTitle);
		et_redirectSearchkey = (EditText) view
				.findViewById(R.id.et_redirectSearchKey);

		rb_header.setOnCheckedChangeListener(new RedirectCheckListener());
		rb_frame.setOnCheckedChangeListener(new RedirectCheckListener());
		rb_url.setOnCheckedChangeListener(new RedirectCheckListener());
		btn_header.setOnClickListener(new InfoButtonClickListener());
		btn_frame.setOnClickListener(new InfoButtonClickListener());
		btn_url.setOnClickListener(new InfoButtonClickListener());
		btn_standart.setOnClickListener(new StandartClickListener());
		btn_save.setOnClickListener(new RedirectSaveClickListener());
		btn_cancel.setOnClickListener(new CancelOnClickListener());

		// Must run after every findViewById above, since it reads and writes all of these widgets.
		aproveStatus();

		this.addView(view);
	}

	/**
	 * Rebuilds the form from the model and runs again after each successful save. Clearing the URL
	 * and all three radios first keeps an earlier type from staying selected.
	 */
	private void aproveStatus() {
		ll_info.setVisibility(View.GONE);
		// clear if there are old infos stored
		et_redirectUrl.setText("");
		// Unchecking a checked radio fires RedirectCheckListener, which also hides the frame
		// fields, and checking rb_frame below shows them again.
		rb_frame.setChecked(false);
		rb_header.setChecked(false);
		rb_url.setChecked(false);

		tv_subdomain.setText(subdomain.subdomainurl + "."
				+ subdomain.domain.domainname);

		// Nameserver and any type without a case, such as the template type, check no radio and
		// show an info text instead.
		switch (subdomain.redirecttyp) {
		case RedirectTypHeader:
			rb_header.setChecked(true);
			et_redirectUrl.setText(subdomain.redirecturl);
			break;

		case RedirectTypFrame:
			rb_frame.setChecked(true);
			et_redirectUrl.setText(subdomain.redirecturl);

			et_redirectDescription.setText(subdomain.frame_description);
			et_redirectFavicon.setText(subdomain.frame_faviconurl);
			et_redirectPagetitle.setText(subdomain.frame_pagetitle);
			et_redirectSearchkey.setText(subdomain.frame_searchkeywords);

			break;

		case RedirectTypNameserver:
			ll_info.setVisibility(View.VISIBLE);
			tv_info.setText(mContext.getString(R.string.ownnameservertext));
			break;

		case RedirectTypHiding:
			rb_url.setChecked(true);
			et_redirectUrl.setText(subdomain.redirecturl);
			break;

		default:
			ll_info.setVisibility(View.VISIBLE);
			tv_info.setText(mContext.getString(R.string.redirect_vorlage));
			break;
		}

		// With no radio checked, for example on the template type, save and default start out
		// disabled.
		if (rb_frame.isChecked() || rb_header.isChecked() || rb_url.isChecked()) {
			enableActions();
		} else {
			disableActions();
		}

		// The nameserver type also locks the radios so that no other type can be picked.
		if (subdomain.redirecttyp == RedirectTyp.RedirectTypNameserver) {
			btn_save.setEnabled(false);
			btn_standart.setEnabled(false);
			btn_save.setTextColor(getResources().getColor(R.color.light_grey));
			btn_standart.setTextColor(getResources().getColor(
					R.color.light_grey));
			rb_frame.setEnabled(false);
			rb_header.setEnabled(false);
			rb_url.setEnabled(false);

		}
	}

	/**
	 * Only save and default are greyed out, so cancel always stays usable.
	 */
	@Override
	public void disableActions() {
		// disable buttons so they cannot be clicked!
		btn_save.setEnabled(false);
		btn_standart.setEnabled(false);
		btn_save.setTextColor(getResources().getColor(R.color.light_grey));
		btn_standart.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		btn_save.setEnabled(true);
		btn_standart.setEnabled(true);
		btn_save.setTextColor(Color.WHITE);
		btn_standart.setTextColor(Color.WHITE);
	}

	/*****
	 * Data callbacks
	 *****/

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// Buttons come back before the result is checked, so a failed reply leaves the form
		// editable. The progress spinner is hidden only while the fragment is still attached to an
		// activity.
		enableActions();
		if (parentFragment.getActivity() != null)
			parentFragment.getActivity()
					.setProgressBarIndeterminateVisibility(false);

		// Every redirect field is emptied first and then only the fields of savedTyp are filled.
		// Switching from frame to header therefore drops the old frame description, favicon, title
		// and keywords.
		if (parentFragment.isSuccessful(data)) {

			subdomain.redirecttyp = savedTyp;
			subdomain.redirecturl = "";
			subdomain.frame_description = "";
			subdomain.frame_faviconurl = "";
			subdomain.frame_pagetitle = "";
			subdomain.frame_searchkeywords = "";

			if (savedTyp == RedirectTyp.RedirectTypHeader
					|| savedTyp == RedirectTyp.RedirectTypHiding) {
				// The field already holds the lowercased URL with its scheme added by allow(), so
				// this is the URL that was sent.
				subdomain.redirecturl = et_redirectUrl.getText().toString();
				String strFormat = getResources().getString(
						R.string.subdomain_save_success);
				parentFragment.buildDismissDialog(String.format(strFormat,
						subdomain.subdomainurl + "."
								+ subdomain.domain.domainname));
			}

			if (savedTyp == RedirectTyp.RedirectTypFrame) {
				subdomain.redirecturl = et_redirectUrl.getText().toString();
				subdomain.frame_description = et_redirectDescription.getText()
						.toString();
				subdomain.frame_faviconurl = et_redirectFavicon.getText()
						.toString();

				subdomain.frame_pagetitle = et_redirectPagetitle.getText()
						.toString();

				subdomain.frame_searchkeywords = et_redirectSearchkey.getText()
						.toString();

				String strFormat = getResources().getString(
						R.string.subdomain_save_success);
				parentFragment.buildDismissDialog(String.format(strFormat,
						subdomain.subdomainurl + "."
								+ subdomain.domain.domainname));
			}

			// A restore is stored as the template type with every redirect field left empty.
			if (savedTyp == RedirectTyp.RedirectRestore) {
				subdomain.redirecttyp = RedirectTyp.RedirectTypVorlage;
				String strFormat = getResources().getString(
						R.string.redirect_std_save_success);
				parentFragment.buildDismissDialog(String.format(strFormat,
						subdomain.subdomainurl + "."
								+ subdomain.domain.domainname));
			}
			// The model is saved before aproveStatus, and aproveStatus then redraws the form from
			// those new values.
			subdomain.save();
			aproveStatus();
		}
	}

	@Override
	public void dataError(Exception exception) {
		// Only the e-mail verification case restores the buttons here; any other exception goes to
		// the fragment's showError.
		if (exception instanceof VerifyEMailException) {

			if (parentFragment.getActivity() != null) {
				parentFragment.getActivity()
						.setProgressBarIndeterminateVisibility(false);
				enableActions();
			}
			parentFragment.buildDismissDialog(getResources().getString(
					R.string.verify_email));

		} else {
			parentFragment.showError(exception);
		}

	}

	/*****
	 * OnClickListener
	 *****/

	private class RedirectSaveClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Disabled first, so a second tap cannot start a parallel save while the password
			// prompt is open.
			disableActions();

			String redirectUrl = et_redirectUrl.getText().toString()
					.toLowerCase();

			et_redirectUrl.setText(redirectUrl);

			// no url was typed..
			if (et_redirectUrl.getText().toString().length() <= 3) {
				// Three characters or fewer count as no URL. "a.b" is refused and "ab.c" goes on.
				enableActions();
				parentFragment.buildDismissDialog(mContext
						.getString(R.string.no_redirect_url));
			} else {

				// Deny and cancel give the buttons back with a message; only allow sends a
				// request.
				MasterPassword.checkMasterPassword(parentFragment
						.getActivity(), new IMasterPassword() {
					@Override
					public void deny() {
						enableActions();
						parentFragment.buildDismissDialog(mContext
								.getString(R.string.password_wrong));
					}

					@Override
					public void cancel() {
						enableActions();
						parentFragment.buildDismissDialog(mContext
								.getString(R.string.password_cancel));
					}

					@Override
					public void allow() {
						/*
						 * password was ok! Save redirect typ
						 */
						parentFragment.getActivity()
								.setProgressBarIndeterminateVisibility(true);
						String redirectUrl = et_redirectUrl.getText()
								.toString();
						if (!redirectUrl.startsWith("http://")
								&& !redirectUrl.startsWith("https://")) {
							redirectUrl = "http://" + redirectUrl;
						}
						// The field shows, and the saved model takes, the URL as sent.
						et_redirectUrl.setText(redirectUrl);

						// Header and hiding send only the URL. Frame also sends the page title,
						// keywords, description and favicon, in that argument order.
						if (rb_header.isChecked()) {
							savedTyp = RedirectTyp.RedirectTypHeader;
							CommunicationHandler.fetchSaveRedirect(
									PortfolioDomainConfigSubdomainRedirectView.this,
									subdomain.domain.domainid,
									subdomain.subdomainurl, savedTyp,
									redirectUrl, null, null, null, null);

						} else if (rb_frame.isChecked()) {
							savedTyp = RedirectTyp.RedirectTypFrame;

							String s_pagetitle = et_redirectPagetitle.getText()
									.toString();
							String s_favicon = et_redirectFavicon.getText()
									.toString();
							String s_description = et_redirectDescription
									.getText().toString();
							String s_searchkey = et_redirectSearchkey.getText()
									.toString();

							CommunicationHandler.fetchSaveRedirect(
									PortfolioDomainConfigSubdomainRedirectView.this,
									subdomain.domain.domainid,
									subdomain.subdomainurl, savedTyp,
									redirectUrl, s_pagetitle, s_searchkey,
									s_description, s_favicon);

						} else if (rb_url.isChecked()) {
							savedTyp = RedirectTyp.RedirectTypHiding;
							CommunicationHandler.fetchSaveRedirect(
									PortfolioDomainConfigSubdomainRedirectView.this,
									subdomain.domain.domainid,
									subdomain.subdomainurl, savedTyp,
									redirectUrl, null, null, null, null);
						}

					}
				});
			}
		}
	}

	/**
	 * Restoring the default asks for the master password first and then for a yes or no
	 * confirmation.
	 */
	private class StandartClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			disableActions();
			MasterPassword.checkMasterPassword(parentFragment.getActivity(),
					new IMasterPassword() {

						@Override
						public void deny() {
							enableActions();
							parentFragment.buildDismissDialog(mContext
									.getString(R.string.password_wrong));
						}

						@Override
						public void cancel() {
							enableActions();
							parentFragment.buildDismissDialog(mContext
									.getString(R.string.password_cancel));
						}

						@Override
						public void allow() {
							/*
							 * ask for confirmation before restoring the
							 * default redirect
							 */
							AlertDialog.Builder builder = new AlertDialog.Builder(
									parentFragment.getActivity());
							// The dialog cannot be cancelled, so the user must pick yes, which
							// sends the request, or no, which gives the buttons back.
							builder.setMessage(
									mContext.getString(R.string.tip_vorlage_add))
									.setCancelable(false)
									.setNegativeButton(
											R.string.no,
											new DialogInterface.OnClickListener() {
												// Choosing no closes the dialog and gives the
												// buttons back.
												public void onClick(
														DialogInterface dialog,
														int id) {
													enableActions();
													dialog.cancel();
												}
											})
									.setPositiveButton(
											R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													parentFragment
															.getActivity()
															.setProgressBarIndeterminateVisibility(
																	true);
													// A restore sends no URL and no frame metadata.
													savedTyp = RedirectTyp.RedirectRestore;
													CommunicationHandler
															.fetchSaveRedirect(
																	PortfolioDomainConfigSubdomainRedirectView.this,
																	subdomain.domain.domainid,
																	subdomain.subdomainurl,
																	RedirectTyp.RedirectRestore,
																	null, null,
																	null, null,
																	null);
													dialog.cancel();

												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
		}
	}

	/**
	 * One listener class serves all three info buttons and tells them apart by the view that was
	 * clicked.
	 */
	private class InfoButtonClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.equals(btn_header)) {
				parentFragment
						.buildDismissDialog(mContext.getString(R.string.header_info));
			} else if (v.equals(btn_frame)) {
				parentFragment
						.buildDismissDialog(mContext.getString(R.string.frame_info));
			} else if (v.equals(btn_url)) {
				parentFragment
						.buildDismissDialog(mContext.getString(R.string.hiding_info));
			}
		}
	}

	/**
	 * Acts as a radio group: all three radios are cleared and the one that was just turned on is
	 * checked again. Unchecking another radio here enters this listener again with isChecked
	 * false, and that call only clears the radios and hides the frame fields. A false event leaves
	 * the button state as it was.
	 */
	private class RedirectCheckListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			rb_frame.setChecked(false);
			rb_url.setChecked(false);
			rb_header.setChecked(false);
			ll_frame.setVisibility(View.GONE);

			if (buttonView.equals(rb_header) && isChecked == true) {
				enableActions();
				rb_header.setChecked(true);

			} else if (buttonView.equals(rb_frame) && isChecked == true) {
				enableActions();
				rb_frame.setChecked(true);
				// The frame metadata fields are shown only while frame is selected.
				ll_frame.setVisibility(View.VISIBLE);
			} else if (buttonView.equals(rb_url) && isChecked == true) {
				enableActions();
				rb_url.setChecked(true);
			}
		}
	}

	private class CancelOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The form itself is not reset here; the unchanged model is handed to the callback.
			viewCallback.setItem(subdomain);
		}

	}
}
