/*
 * Shows the review screen for a cart or a direct order and submits it. onCreateViewE reads the
 * direct-order flag, lists the items as read-only card rows, fills the price, order info and debit
 * date, and wires the order button. Tapping the button either asks for payment data or, after a
 * master password check, sends a map of domain to price through CommunicationHandler with this
 * fragment as listener. The server answer arrives in dataAvailable, which stores each domain's
 * status code on its card and moves on to the thank screen; dataError handles a failed request.
 */
package com.gardelor.view.fragment.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.PaymentActiveTyp;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.utils.UdagWebViewClient;
import com.gardelor.utils.UdagWebViewClientTarget;
import com.gardelor.view.IMasterPassword;
import com.gardelor.view.MasterPassword;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardReviewFragment extends ACardFragment implements IDataAvailable {

	/**
	 * Key for the direct-order flag, read from an intent extra or a fragment argument;
	 * CardThankFragment reads the same key.
	 */
	public static final String k_directTyp = "k_direct_typ";
	private WebView wv_promoted_tip_detail;
	private TextView tv_promoted_tip,tv_debitdate;
	private Button btn_order;
	private LinearLayout ll_card;
	private View view;
	/**
	 * Decides whether every Card.getAllItems call here returns the direct-order items or the cart,
	 * so it must be set before those calls.
	 */
	private Boolean directOrder;

	public CardReviewFragment() {

	}

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_card_review, container, false);

		tv_promoted_tip = (TextView) view.findViewById(R.id.tv_promoted_tip);
		wv_promoted_tip_detail = (WebView) view.findViewById(R.id.wv_promoted_tip_detail);
		tv_debitdate = (TextView) view.findViewById(R.id.tv_debitdate);

        // An intent extra wins over the fragment arguments, and getBooleanExtra falls back to
        // false.
        if (getActivity().getIntent().hasExtra(k_directTyp)) {
            this.directOrder = getActivity().getIntent().getBooleanExtra(k_directTyp, false);
        } else {
            this.directOrder = getArguments().getBoolean(k_directTyp);
        }
        // Captured once for the click handler, so the sum and the order map use the items as they
        // were when the view was built.
        final List<Card> cardItems = Card.getAllItems(this.directOrder);
		ll_card = (LinearLayout) view.findViewById(R.id.ll_card);

		// Lists the items that are priced and ordered: the cart, or the direct order.
		addCardItems();

		TextView tv_price = (TextView) view.findViewById(R.id.tv_price_field);
		setPriceLabel(tv_price, this.directOrder);

		WebView wv_orderinfo = (WebView) view.findViewById(R.id.wv_orderinfo);

		String data = getString(R.string.html_start);
		data += "<div style='font-size: 10pt; font-family: Helvetica;'>";
		data += getString(R.string.order_summary_text);
		data += "</div>" + getString(R.string.html_end);

		wv_orderinfo.loadDataWithBaseURL("http://registrar.example", data, "text/html", "UTF-8", "");

		wv_orderinfo.setWebViewClient(new UdagWebViewClient(this, UdagWebViewClientTarget.CardReview));

		tv_debitdate.setText(getString(R.string.debitdate));

		btn_order = (Button) view.findViewById(R.id.btn_order);
		btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					// Example: two items priced 0 and 0 give a sum of 0, so a user without payment
					// data goes straight to the password check.
					double sum = 0;
					
					for(Card item: cardItems)
						sum += item.price;
					
					// A paid order needs payment data, so offer to enter it first
					if ((UserData.getUserData().activeTyp == PaymentActiveTyp.PaymentActiveTypNone) && (sum != 0)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
						// The button labeled yes is set as the negative button and opens payment
						// data entry; the one labeled no only closes the dialog.
						builder.setMessage(getString(R.string.no_payment_data))
								.setCancelable(false)
								.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										goToPaymentData(false, true);
										dialog.cancel();
									}
								})
								.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						final AlertDialog alert = builder.create();
						alert.show();
					}
					else {
						// The password outcome arrives through callbacks: only allow sends the
						// order, while deny and cancel re-enable the button and show why nothing
						// happened.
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
								btn_order.setEnabled(false);
								getActivity().setProgressBarIndeterminateVisibility(true);
								
								// Keyed by domain name, so two items with the same domain collapse
								// into one entry holding the later price.
								Map<String, Double> cardMap = new HashMap<>();
								
								for (Card item : cardItems)
									cardMap.put(item.domainname, item.price);
								
								// This fragment is passed as the listener, so the result comes
								// back in dataAvailable or dataError.
								CommunicationHandler.fetchOrderDomains(CardReviewFragment.this, cardMap);
							}
						});
					}
				} catch (Exception e) {
					showError(e);
				}

			}
		});

        // Recomputed for the button label: a positive total shows the normal finish text, a total
        // of 0 or less the other text.
        double price = 0;

        for (Card item : Card.getAllItems(this.directOrder))
            price += item.price;

        if (price > 0)
            btn_order.setText(getString(R.string.order_finish_normal));
        else
            btn_order.setText(getString(R.string.order_finish_ntld));
		
		updatePromotedTipView(tv_promoted_tip, wv_promoted_tip_detail, true);

		return view;
	}

	/**
	 * Clears the container first so that repeated calls don't stack duplicate rows.
	 */
	private void addCardItems() {
		ll_card.removeAllViews();

		try {
            final List<Card> cardItems = Card.getAllItems(this.directOrder);

			for (Card item :cardItems) {
				CardItem cardItem = new CardItem(getActivity(), item);
				cardItem.editMode(false);
				ll_card.addView(cardItem);
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		
		try {
            final List<Card> cardItems = Card.getAllItems(directOrder);
			// Cards whose domain is missing from the result keep their previous orderStatus. The
			// inner loop scans the whole array for each card, so a domain listed twice ends with
			// the later code.
			JSONArray result = data.getJSONArray("result");

			// Store the status code the server returned for each ordered domain
			for (Card item :cardItems) {
				for (int i = 0; i < result.length(); i++) {
					JSONObject ob = result.getJSONObject(i);
					if (item.domainname.equals(ob.getString("domain"))) {
						item.orderStatus = ob.getInt("code");
						item.save();
					}
				}
			}

			updatePromotedTipView(tv_promoted_tip, wv_promoted_tip_detail);
		} catch (Exception e) {
			showError(e);
		}

		// Runs even when reading the result failed above, so the thank screen is still reached. In
		// dual pane the fragment is removed, otherwise its activity is finished, and then the
		// thank screen opens with the same direct-order flag.
		if (getActivity() != null)
			try {
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(false);

					if (isDualPane())
						getActivity().getSupportFragmentManager().beginTransaction().remove(CardReviewFragment.this).commit();
					else
						getActivity().finish();
				}

				goToCardThank(false, this.directOrder);
			} catch (Exception e) {
				showError(e);
			}
	}

	@Override
	public void dataError(Exception e) {

		// Only an unverified e-mail stops the progress indicator and re-enables the order button
		// here; every other error goes to showError.
		if (e instanceof VerifyEMailException) {
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
				enableActions();
			}

			buildDismissDialog(getResources().getString(R.string.verify_email));
		} else
			showError(e);

	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.card);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_card_review;
	}

	@Override
	public void disableActions() {
		btn_order.setEnabled(false);
		btn_order.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		btn_order.setEnabled(true);
		btn_order.setTextColor(Color.WHITE);
	}
}
