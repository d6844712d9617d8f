/*
 * Shows the details of one domain search result and lets the user put the domain in the cart or
 * order it directly. refresh either renders the finished result or shows a progress panel and
 * reschedules itself every 500 ms on a Handler until the search reports FINISH. The cart button
 * and the direct-order button both write a Card entry keyed by "domain.tld". A direct order first
 * deletes the cart's other entries and needs a logged-in user with payment data. Otherwise a
 * dialog offers to go to the login or payment screen.
 */
package com.gardelor.view.fragment.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.UserData;
import com.gardelor.model.data.tmp.SearchResult;
import com.gardelor.model.enums.CardOrderTyp;
import com.gardelor.model.enums.CardStatus;
import com.gardelor.model.enums.PaymentActiveTyp;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.model.enums.SearchProgress;
import com.gardelor.model.enums.SearchStatus;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.DashboardFragment;
import com.gardelor.view.fragment.UDAGFragment;

public class SearchDetailFragment extends UDAGFragment {

	private View view;
	private Context context;
	/**
	 * Either passed to the constructor or, when null, taken from TempHandler on the first refresh.
	 */
	private SearchResult result;
	private LinearLayout ll_main;
	private LinearLayout ll_bottom;
	private RelativeLayout ll_progress;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, and the
	 * polling callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Android recreates fragments through a public no-argument constructor; in that case result is
	 * null and refresh reads it from TempHandler.
	 */
	public SearchDetailFragment() {

	}

	public SearchDetailFragment(SearchResult result) {
		this.result = result;
	}

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		this.view = inflater.inflate(R.layout.fragment_search_detail, container,
				false);

		// Cached for the price formatting in refresh.
		this.context = this.getActivity();

		this.ll_main = (LinearLayout) this.view.findViewById(R.id.ll_main);
		this.ll_bottom = (LinearLayout) this.view.findViewById(R.id.ll_bottom);
		this.ll_progress = (RelativeLayout) this.view
				.findViewById(R.id.ll_progress);

		// refresh needs the three layout fields above, so it must come after they are looked up.
		this.refresh();

		return this.view;
	}

	/**
	 * Refresh the Content
	 */
	public void refresh() {
		if (this.result == null) {
			this.result = TempHandler.getClickedSearchResult();
		}

		// Only a finished search is rendered; any other progress shows the progress panel and
		// schedules another refresh.
		if (this.result.searchprogress == SearchProgress.FINISH) {
			try {
				this.ll_progress.setVisibility(View.GONE);
				this.ll_main.setVisibility(View.VISIBLE);
				this.ll_bottom.setVisibility(View.VISIBLE);

				// Domain Info
				TextView tv_status = (TextView) this.view
						.findViewById(R.id.tv_domain_status);
				// A status matching none of the cases keeps the layout's default text and icon.
				switch (this.result.searchstatus) {
				case FREE:
					tv_status.setText(R.string.st_okay);
					tv_status.setTextColor(getResources().getColor(
							R.color.green_full));
					tv_status.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.service_yes),
							null, null, null);
					break;
				case REGISTERED:
					tv_status.setText(R.string.st_ver);
					tv_status.setTextColor(getResources()
							.getColor(R.color.red));
					tv_status.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.service_no),
							null, null, null);
					break;
				case SYNTAX_ERROR:
				case NOT_ALLOWED:
					tv_status.setText(R.string.st_error);
					tv_status.setTextColor(getResources()
							.getColor(R.color.red));
					tv_status.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.service_no),
							null, null, null);
					break;
				case PREORDERED:
				case RESERVED:
					tv_status.setText(R.string.st_vor);
					tv_status.setTextColor(getResources().getColor(
							R.color.orange));
					tv_status.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_vorbestellt_small), null,
							null, null);
					break;
				}
				// Set in pixels after the switch, so it applies to whichever icon was chosen.
				tv_status.setCompoundDrawablePadding(10);

				// TLD
				TextView tv_domain_desc = (TextView) this.view
						.findViewById(R.id.tv_search_detail_country);
				tv_domain_desc.setText(this.result.tld.tldDescription);
				tv_domain_desc.setTextSize(14);
				tv_domain_desc.setTypeface(null, Typeface.BOLD);

				// Price
				TextView tv_domain_price = (TextView) this.view
						.findViewById(R.id.tv_search_detail_price);
				// A null price leaves the layout's text; 0.0 shows the free label; otherwise the
				// period is "/ " plus the year string, month replaces it without the slash, and
				// promoted overrides both with the first-year string and " *".
				if (this.result.price != null) {
					if (this.result.price == 0.0d) {
						tv_domain_price.setText(R.string.kostenlos);
					} else {
						String line = Util.getPriceFromFloat(
								this.context.getResources(), this.result.price);

						String period = "/ "
								+ this.getActivity().getString(R.string.year);
						if (this.result.priceperiod == PricePeriod.PricePeriodMonth) {
							period = this.getActivity().getString(
									R.string.month);
						}
						if (this.result.promoted) {
							period = this.getActivity().getString(
									R.string.frist_year)
									+ " *";
						}

						tv_domain_price.setText(line + " " + period);
					}
				}
				tv_domain_price.setTextSize(14);
				tv_domain_price.setTypeface(null, Typeface.BOLD);

				// Orderinfo
				WebView orderinfo = (WebView) this.view
						.findViewById(R.id.wv_domain_orderinfo);
				// Null or empty order info hides the WebView but keeps its space, since INVISIBLE
				// is used rather than GONE.
				if (this.result.orderinfo != null) {
					if (this.result.orderinfo.length() > 0) {
						String orderinfoDetail = this.result.orderinfo;
						if (this.result.promoted) {
							// The leading asterisk matches the "*" added to the price period for
							// promoted domains.
							orderinfoDetail = "* " + orderinfoDetail;
						}

						String data = this.getString(R.string.html_start)
								+ "<div style='font-size: 10pt; font-family: Helvetica;'>"
								+ orderinfoDetail + "</div>"
								+ this.getString(R.string.html_end);
						// The fragment is wrapped in the html_start and html_end strings and
						// loaded with a fixed base URL against which relative references in the
						// order info resolve.
						orderinfo.loadDataWithBaseURL(
								"http://domainshop.example", data, "text/html",
								"UTF-8", "");
					} else {
						orderinfo.setVisibility(View.INVISIBLE);
					}
				} else {
					orderinfo.setVisibility(View.INVISIBLE);
				}

				final Button btn_in_card = (Button) this.view
						.findViewById(R.id.btn_in_card);
				btn_in_card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToCard(false);
					}
				});

				// Button Card
				final Button card = (Button) this.view
						.findViewById(R.id.btn_card);
				// A failing cart lookup is ignored, leaving both buttons as the layout defines
				// them.
				try {
					// Cart entries are keyed by "domain.tld", e.g. domain "shop" with TLD name
					// "ch" gives "shop.ch".
					if (Card.isInCard(this.result.domain + "."
							+ this.result.tld.name)) {
						card.setText(this
								.getString(R.string.btn_go_to_card));
						btn_in_card.setVisibility(View.VISIBLE);
					} else {
						btn_in_card.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e1) {
				}
				card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Checked again on click because the cart may have changed since the
							// view was built.
							if (Card.isInCard(result.domain + "."
									+ result.tld.name)) {
								goToCard(false);
							} else {
								// The Card returned for this key is overwritten with the current
								// result and saved.
								Card item = Card.getCardByDomain(result.domain
										+ "." + result.tld.name);
								item.domainname = result.domain + "."
										+ result.tld.name;

								// Without a price the entry is stored as an NTLD order without
								// binding, at 0.0 per year.
								if (result.price == null) {
									item.ordertyp = CardOrderTyp.CardOrderTypeNTLDNoBinding;
									item.price = 0.0d;
									item.pricePeriod = PricePeriod.PricePeriodYear;
								} else {
									item.ordertyp = CardOrderTyp.CardOrderTypeRegistration;
									item.price = result.price;
									item.pricePeriod = result.priceperiod;
								}
								
								item.status = CardStatus.CardStatusFree;
								item.directOrder = false;
								item.save();

								// In dual pane the dashboard is visible alongside, so its cart
								// badge is refreshed at once.
								if (isDualPane()) {
									DashboardFragment fragment = (DashboardFragment) getActivity()
											.getSupportFragmentManager()
											.findFragmentById(
													R.id.dashboard_fragment);
									if (fragment != null) {
										fragment.setCardBadge();
									}
								}

								// Switches the button to the same state the view shows when the
								// domain is already in the cart.
								card.setText(getString(R.string.btn_go_to_card));
								btn_in_card.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							showError(e);
						}
					}
				});

				// Button Direktbestellung
				final Button directOrder = (Button) this.view
						.findViewById(R.id.btn_directOrder);
				directOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// Check if Is Login
							if (AppState.getAppState().loginAsUser == null
									|| !AppState.getAppState().loginAsUser) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SearchDetailFragment.this
												.getActivity());
								// The yes label sits on the negative button and leads to the login
								// screen; the no label just closes the dialog.
								builder.setMessage(
										SearchDetailFragment.this.getString(R.string.login_required))
										.setCancelable(false)
										.setNegativeButton(
												R.string.yes,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														goToLogin(false, false);
														dialog.cancel();
													}

												})
										.setPositiveButton(
												R.string.no,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
								return;
							}

							// Check if payment data is provided
							if (UserData.getUserData().activeTyp != PaymentActiveTyp.PaymentActiveTypNone) {
								
								// Every entry returned by getAllItems(true) is deleted, so after
								// saving the direct order this domain is the only one of those
								// entries left.
								for(Card item : Card.getAllItems(true)) {
									item.delete();
								}
								
								Card item = Card.getCardByDomain(result.domain+"."+result.tld.name);
								item.domainname = result.domain+"."+result.tld.name;

								if (result.price == null) {
									item.ordertyp = CardOrderTyp.CardOrderTypeNTLDNoBinding;
									item.price = 0.0d;
									item.pricePeriod = PricePeriod.PricePeriodYear;
								} else {
									item.ordertyp = CardOrderTyp.CardOrderTypeRegistration;
									item.price = result.price;
									item.pricePeriod = result.priceperiod;
								}
								
								item.status = CardStatus.CardStatusFree;
								// Marks the entry as a direct order rather than a normal cart
								// addition.
								item.directOrder = true;
								item.save();
								
								// This screen is closed before opening the cart review: removed
								// from the dual-pane layout, or its activity finished on a single
								// pane.
								if (SearchDetailFragment.this.isDualPane()) {
									getActivity().getSupportFragmentManager()
											.beginTransaction()
											.remove(SearchDetailFragment.this)
											.commit();
								} else {
									SearchDetailFragment.this.getActivity().finish();
								}

								goToCardReview(false, true);
							} else {
								// Same dialog pattern as the login prompt: yes leads to the
								// payment data screen.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										SearchDetailFragment.this
												.getActivity());
								builder.setMessage(
										SearchDetailFragment.this.getString(R.string.no_payment_data))
										.setCancelable(false)
										.setNegativeButton(
												R.string.yes,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														goToPaymentData(false,
																false);
														dialog.cancel();
													}

												})
										.setPositiveButton(
												R.string.no,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
								return;
							}
						} catch (Exception e) {
							showError(e);
						}
					}
				});

				// Buttons only if it is Free
				if (this.result.searchstatus != SearchStatus.FREE) {
					btn_in_card.setVisibility(View.GONE);
					card.setVisibility(View.GONE);
					directOrder.setVisibility(View.GONE);
				}
			} catch (Exception e1) {
				showError(e1);
			}
		} else {
			// Shows only the progress panel while the search is still running.
			this.ll_progress.setVisibility(View.VISIBLE);
			this.ll_main.setVisibility(View.GONE);
			this.ll_bottom.setVisibility(View.GONE);

			// Poll again until the search has finished
			this.removeHandler();
			this.mHandler
					.postDelayed(this.runnable, 500L);
		}
	}

	/**
	 * Re-enters refresh, so polling continues every 500 ms until the result is finished.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			SearchDetailFragment.this.refresh();
		}
	};

	/**
	 * Cancels a pending refresh; refresh calls it before each post, so at most one callback is
	 * ever queued.
	 */
	public void removeHandler() {
		this.mHandler.removeCallbacks(this.runnable);
	}

	@Override
	public String getFragmentTitle() {
		return this.getString(R.string.search);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_search_detail;
	}
}
