/*
 * Shows one portfolio domain, the one TempHandler reports as selected, as label/value rows and
 * offers buttons to configure it, bind it, delete it or open it in a browser. onCreateViewE
 * inflates the layout, finds the views, fills them through refreshContent and wires the button
 * listeners, and onResume reloads the domain and rebuilds the rows. refreshContent hides buttons
 * according to the domain's status fields and appends rows to ll_content through addDomainContent
 * and addNTLDContent. A delete request passes a master password check and is sent with this
 * fragment as callback, so server replies arrive in dataAvailable or dataError, which show
 * dialogs.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.DomainStatus;
import com.gardelor.model.enums.NTLDBinding;
import com.gardelor.model.enums.NTLDBindingPossible;
import com.gardelor.model.enums.RedirectTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;
import com.gardelor.view.fragment.UDAGFragment;

import java.text.DateFormat;

import org.json.JSONObject;

public class PortfolioDomainOverviewFragment extends UDAGFragment implements IDataAvailable {

	public static final String k_domainid = "k_domainid";

	/**
	 * Read from TempHandler at view creation and again on every resume; refreshContent
	 * dereferences it without a check, so a domain must be selected before this fragment is shown.
	 */
	private UserDomain domain;
	private TextView tv_domainname;
	private LinearLayout ll_content;

	private Button btn_conf;
	private Button btn_bind;
	private Button btn_del;
	private Button btn_test;

	/**
	 * Root of the inflated layout, kept so onCreateViewE can return it after wiring the listeners.
	 */
	private View view;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		this.view = inflater.inflate(R.layout.fragment_portfolio_domain_overview, container, false);

		this.domain = TempHandler.getSelectedDomain();

		this.btn_bind = (Button)this.view.findViewById(R.id.btn_bind);
		this.btn_conf = (Button)this.view.findViewById(R.id.btn_conf);
		this.btn_del = (Button)this.view.findViewById(R.id.btn_del);
		this.btn_test = (Button)this.view.findViewById(R.id.btn_test);
		this.tv_domainname = (TextView)this.view.findViewById(R.id.tv_domainname);
		this.ll_content = (LinearLayout)this.view.findViewById(R.id.ll_content);

		this.tv_domainname.setTextColor(Color.BLACK);

		// Runs before the listeners are set; onResume will run refreshContent a second time on
		// first display, which is harmless because it clears ll_content first.
		this.refreshContent();

		this.btn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PortfolioDomainOverviewFragment.this.goToDomainBindview(false, PortfolioDomainOverviewFragment.this.domain.domainid);
			}
		});
		this.btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled while the password prompt is open, so repeated taps
				// cannot start parallel checks; cancel, allow and deny each re-enable it.
				PortfolioDomainOverviewFragment.this.btn_del.setEnabled(false);
				MasterPassword.checkMasterPassword(PortfolioDomainOverviewFragment.this.getActivity(), new IMasterPassword() {

					@Override
					public void cancel() {
						PortfolioDomainOverviewFragment.this.btn_del.setEnabled(true);
						PortfolioDomainOverviewFragment.this.buildDismissDialog(PortfolioDomainOverviewFragment.this.getString(R.string.password_cancel));
					}

					@Override
					public void allow() {
						PortfolioDomainOverviewFragment.this.btn_del.setEnabled(true);
						// The progress indicator turned on here is turned off in dataAvailable or,
						// for a VerifyEMailException, in dataError, as long as an activity is
						// still attached.
						PortfolioDomainOverviewFragment.this.getActivity().setProgressBarIndeterminateVisibility(true);
						// Sends both the domain id and its NTLD phase id; the reply comes back to
						// this fragment through the IDataAvailable callbacks.
						CommunicationHandler.fetchDeleteNTLD(PortfolioDomainOverviewFragment.this, PortfolioDomainOverviewFragment.this.domain.domainid, PortfolioDomainOverviewFragment.this.domain.ntldphase_phaseid);
					}

					@Override
					public void deny() {
						PortfolioDomainOverviewFragment.this.btn_del.setEnabled(true);
						PortfolioDomainOverviewFragment.this.buildDismissDialog(PortfolioDomainOverviewFragment.this.getString(R.string.password_wrong));
					}
				});
			}
		});
		this.btn_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://" + PortfolioDomainOverviewFragment.this.domain.domainname;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				PortfolioDomainOverviewFragment.this.startActivity(i);
			}
		});
		this.btn_conf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PortfolioDomainOverviewFragment.this.goToDomainConfig(false, PortfolioDomainOverviewFragment.this.domain.domainid);
			}
		});

		return this.view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the selected domain so a change made while the fragment was in the background
		// shows up in the rebuilt rows.
		this.domain = TempHandler.getSelectedDomain();
		this.refreshContent();
	}

	/**
	 * Button visibility is only ever set to GONE here and never back to VISIBLE, so a button
	 * hidden once stays hidden for this view even if a later domain would allow it. When both
	 * domainstatus and ntldstatus are set, both blocks run and the domain rows come before the
	 * NTLD rows.
	 */
	private void refreshContent() {
		// Without this clear, each onResume would append another copy of every row below the old
		// ones.
		this.ll_content.removeAllViews();
		this.tv_domainname.setText(this.domain.domainname);
		if (this.domain.domainstatus != null) {
			this.btn_bind.setVisibility(View.GONE);
			this.btn_del.setVisibility(View.GONE);
			// Binding and deleting are hidden for every regular domain, and configuration is also
			// hidden for a cancelled transfer, a direct cancellation or a domain that uses its own
			// nameservers.
			if (this.domain.domainstatus == DomainStatus.DomainStatusTransferCanceled) {
				this.btn_conf.setVisibility(View.GONE);
			}
			if (this.domain.domainstatus == DomainStatus.DomainStatusCanceledDirect) {
				this.btn_conf.setVisibility(View.GONE);
				this.btn_test.setVisibility(View.GONE);
			}
			if (this.domain.redirecttyp == RedirectTyp.RedirectTypNameserver) {
				this.btn_conf.setVisibility(View.GONE);
			}
			this.addDomainContent();
		}
		if (this.domain.ntldstatus != null) {
			// Bind is hidden when binding is impossible or already done, and delete only when
			// already bound; test and configure never apply to an NTLD entry.
			if (this.domain.ntldisbindingpossible == NTLDBindingPossible.NO || this.domain.ntldbinding == NTLDBinding.YES) {
				this.btn_bind.setVisibility(View.GONE);
			}
			if (this.domain.ntldbinding == NTLDBinding.YES) {
				this.btn_del.setVisibility(View.GONE);
			}
			this.btn_test.setVisibility(View.GONE);
			this.btn_conf.setVisibility(View.GONE);
			this.addNTLDContent();
		}
	}

	private void addNTLDContent() {
		if (this.domain != null) {
			String status = this.getResources().getString(R.string.status);
			String value = "";
			int color = Color.BLACK;
			// Only the NO case gets green text; YES keeps the black default, and any other value
			// leaves an empty status text.
			switch (this.domain.ntldbinding) {
				case NO:
					color = this.getResources().getColor(R.color.green_full);
					value = this.getString(R.string.domainstatus_nobinding);
					break;
				case YES:
					value = this.getString(R.string.domainstatus_binding);
					break;
				default:
					break;
			}
			this.addContentRow(status, value, color);
			// The start date is shown exactly as the string stored on the domain, without
			// reformatting.
			this.addContentRow(this.getString(R.string.ntldStart), this.domain.ntldphase_startdate, Color.BLACK);

			// A bold heading row followed by the phase description in normal weight, each on its
			// own full-width line.
			this.addContentRowSingle(this.getString(R.string.ntldinfo), Typeface.BOLD);
			this.addContentRowSingle(this.domain.ntldphase_description, Typeface.NORMAL);
		}
	}

	private void addDomainContent() {
		if (this.domain != null) {
			String status = this.getResources().getString(R.string.status);
			String value = "";
			int color = Color.BLACK;
			// Only a registered domain is shown in green; every other status is black, and a
			// status without a case here gives an empty value.
			switch (this.domain.domainstatus) {
				case DomainStatusRegistiered:
					color = this.getResources().getColor(R.color.green_full);
					value = this.getResources().getString(R.string.domainstatus_reg);
					break;
				case DomainStatusNotAllowed:
					value = this.getResources().getString(R.string.domainstatus_abgelehnt);
					break;
				case DomainStatusCanceledDirect:
					value = this.getResources().getString(R.string.domainstatus_close_now);
					break;
				case DomainStatusNotReleased:
					value = this.getResources().getString(R.string.domainstatus_not_blocked);
					break;
				case DomainStatusTransferOut:
					value = this.getResources().getString(R.string.domainstatus_transfer_out);
					break;
				case DomainStatusTransfered:
					value = this.getResources().getString(R.string.domainstatus_weggezogen);
					break;
				case DomainsStatusCanceledEnd:
					value = this.getResources().getString(R.string.domainstatus_close_expired);
					break;
				case DomainStatusOrderd:
					value = this.getResources().getString(R.string.domainstatus_beantragt);
					break;
				case DomainStatusPerordered:
					value = this.getResources().getString(R.string.domainstatus_vorgemerkt);
					break;
				case DomainStatusReserved:
					value = this.getResources().getString(R.string.domainstatus_vergeben);
					break;
				case DomainStatusTransferCanceled:
					value = this.getResources().getString(R.string.domainstatus_transfer_failed);
					break;
				default:
					break;

			}
			this.addContentRow(status, value, color);

			// Formats with the default locale's default date style, so the same order date reads
			// differently on devices with different language settings.
			String orderDate = DateFormat.getDateInstance().format(this.domain.orderdatum);
			this.addContentRow(this.getResources().getString(R.string.orderdate), orderDate, Color.BLACK);
			String redirect = this.getResources().getString(R.string.redirect);
			String redirect_value = "";
			// Maps the redirect type to its display label; a type without a case leaves the value
			// empty.
			switch (this.domain.redirecttyp) {
				case RedirectTypDefault:
					redirect_value = this.getResources().getString(R.string.standard_vorlage);
					break;
				case RedirectTypNameserver:
					redirect_value = this.getResources().getString(R.string.ownnameserver);
					break;
				case RedirectTypWebspace:
					redirect_value = this.getResources().getString(R.string.webspace);
					break;
				case RedirectTypVorlage:
					redirect_value = this.getResources().getString(R.string.vorlage);
					break;
				case RedirectTypFrame:
					redirect_value = this.getResources().getString(R.string.frame_redirect);
					break;
				case RedirectTypHiding:
					redirect_value = this.getResources().getString(R.string.url_hiding);
					break;
				case RedirectTypHeader:
					redirect_value = this.getResources().getString(R.string.header_redirect);
					break;
				default:
					break;
			}
			this.addContentRow(redirect, redirect_value, Color.BLACK);

		}
	}

	/**
	 * Builds one row with the label on the left and the value on the right in bold and the given
	 * color. The row and both text views each carry a top and bottom margin of padding_top, so
	 * with padding_top at 8px the text sits 16px below the row above.
	 */
	private void addContentRow(String label, String value, int color) {
		RelativeLayout rl = new RelativeLayout(this.getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.padding_top), 0, this.getResources().getDimensionPixelSize(R.dimen.padding_top));
		rl.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams lp_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_left.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.padding_top), 0, this.getResources().getDimensionPixelSize(R.dimen.padding_top));
		lp_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView tv_left = new TextView(this.getActivity());
		tv_left.setText(label);
		tv_left.setLayoutParams(lp_left);
		rl.addView(tv_left);

		RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_right.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.padding_top), 0, this.getResources().getDimensionPixelSize(R.dimen.padding_top));
		lp_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView tv_right = new TextView(this.getActivity());
		tv_right.setText(value);
		tv_right.setLayoutParams(lp_right);
		tv_right.setTextColor(color);
		tv_right.setTypeface(null, Typeface.BOLD);
		rl.addView(tv_right);

		this.ll_content.addView(rl);

	}

	/**
	 * A full-width single text row. The style argument is a Typeface style such as Typeface.BOLD or
	 * Typeface.NORMAL.
	 */
	private void addContentRowSingle(String text, int style) {
		// Same margins as addContentRow, but only one left-aligned text, so it suits long text
		// such as a phase description.
		RelativeLayout rl = new RelativeLayout(this.getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.padding_top), 0, this.getResources().getDimensionPixelSize(R.dimen.padding_top));
		rl.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams lp_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_left.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.padding_top), 0, this.getResources().getDimensionPixelSize(R.dimen.padding_top));
		lp_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView tv_left = new TextView(this.getActivity());
		tv_left.setText(text);
		tv_left.setLayoutParams(lp_left);
		tv_left.setTypeface(null, style);
		rl.addView(tv_left);

		this.ll_content.addView(rl);

	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// A reply can arrive after the fragment has been detached, when getActivity returns null.
		if (this.getActivity() != null) {
			this.getActivity().setProgressBarIndeterminateVisibility(false);
		}
		try {
			switch (identifier) {
				case FETCH_DELETE_PHASE:
					this.handleDeleteNTLD(data);
					break;
				case FETCH_BIND_NTLD:
					this.handleBindNTLD(data);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// Exceptions thrown by either handler, including while building the dialog, are shown
			// through showError instead of reaching the caller.
			this.showError(e);
		}
	}

	/**
	 * When isSuccessful returns false, this method adds no dialog of its own.
	 */
	private void handleDeleteNTLD(JSONObject data) throws Exception {
		if (this.isSuccessful(data)) {
			String strFormat = this.getResources().getString(R.string.ntld_was_remove);
			this.buildDismissDialog(String.format(strFormat, this.domain.domainname), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// After the dialog is confirmed, a dual-pane layout only pops this fragment
					// off the back stack, while a single-pane layout closes the whole activity,
					// since the deleted entry has nothing left to show.
					if (PortfolioDomainOverviewFragment.this.isDualPane()) {
						PortfolioDomainOverviewFragment.this.getFragmentManager().popBackStack();
					} else {
						if (PortfolioDomainOverviewFragment.this.getActivity() != null) {
							PortfolioDomainOverviewFragment.this.getActivity().finish();
						}
					}
				}
			});
		}
	}

	private void handleBindNTLD(JSONObject data) throws Exception {
		if (this.isSuccessful(data)) {
			String strFormat = this.getResources().getString(R.string.ntld_bind_success);
			this.buildDismissDialog(String.format(strFormat, this.domain.domainname), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Applies the same rule refreshContent uses for a bound NTLD, hiding bind and
					// delete without waiting for a reload.
					PortfolioDomainOverviewFragment.this.btn_bind.setVisibility(View.GONE);
					PortfolioDomainOverviewFragment.this.btn_del.setVisibility(View.GONE);
					dialog.cancel();
				}
			});
		}
	}

	@Override
	public void dataError(Exception e) {
		// Only an e-mail verification failure stops the progress indicator and re-enables the
		// buttons here; all other errors go to showError.
		if (e instanceof VerifyEMailException) {
			if (this.getActivity() != null) {
				this.getActivity().setProgressBarIndeterminateVisibility(false);
				this.enableActions();
			}
			this.buildDismissDialog(this.getResources().getString(R.string.verify_email));
		} else {
			this.showError(e);
		}
	}

	/**
	 * Greys the text as well as disabling the buttons, because the enabled state alone does not
	 * change their look.
	 */
	@Override
	public void disableActions() {
		this.btn_conf.setEnabled(false);
		this.btn_test.setEnabled(false);
		this.btn_bind.setEnabled(false);
		this.btn_del.setEnabled(false);
		this.btn_conf.setTextColor(this.getResources().getColor(R.color.light_grey));
		this.btn_test.setTextColor(this.getResources().getColor(R.color.light_grey));
		this.btn_bind.setTextColor(this.getResources().getColor(R.color.light_grey));
		this.btn_del.setTextColor(this.getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		this.btn_conf.setEnabled(true);
		this.btn_test.setEnabled(true);
		this.btn_bind.setEnabled(true);
		this.btn_del.setEnabled(true);
		this.btn_conf.setTextColor(Color.WHITE);
		this.btn_test.setTextColor(Color.WHITE);
		this.btn_bind.setTextColor(Color.WHITE);
		this.btn_del.setTextColor(Color.WHITE);
	}

	@Override
	public String getFragmentTitle() {
		return this.getString(R.string.portfolio);
	}

	@Override
	public int getFragmentIdentifier() {
		// Returns the shared constant that identifies this fragment type.
		return k_tablet_fragment_portfolio_domain_overview;
	}

}
