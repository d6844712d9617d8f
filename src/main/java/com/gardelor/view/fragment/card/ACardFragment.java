/*
 * Computes the card summary used by card screens: a yearly price total and an HTML panel of order
 * hints. Both helpers re-read the items from Card.getAllItems on each call, so callers pass only
 * the target views and which item list to use. If reading fails, showError reports it and the
 * views are still filled from whatever was collected before the failure.
 */
package com.gardelor.view.fragment.card;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.CardOrderTyp;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class ACardFragment extends UDAGFragment {
	
	/**
	 * sets the price label
	 * @param tv_price
	 */
	protected void setPriceLabel(TextView tv_price, boolean directOrder) {
		// Any period other than PricePeriodYear is counted as monthly and multiplied by 12, so a
		// yearly item at 10 plus a monthly item at 2 gives 10 + 24 = 34 per year.
		double price = 0;
		try {
			List<Card> cardItems = Card.getAllItems(directOrder);
			for (Card item : cardItems) {
				if (item.pricePeriod == PricePeriod.PricePeriodYear) {
					price += item.price;
				} else {
					price += (item.price * 12);
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		// A total of exactly zero shows the free text instead of a price; this also covers no
		// items, or a read that failed before anything was added.
		if (price == 0D) {
			tv_price.setText(getString(R.string.kostenlos));
		} else {
			tv_price.setText(Util.getPriceFromFloat(getResources(), price)+" / "+getString(R.string.year));
		}
	}
	
	protected void updatePromotedTipView(TextView tv_promoted_tip, WebView wv_promoted_tip_detail) {
		updatePromotedTipView(tv_promoted_tip, wv_promoted_tip_detail, false);
	}
	
	protected void updatePromotedTipView(TextView tv_promoted_tip, WebView wv_promoted_tip_detail, boolean mwst_text) {
		String promoted = "";
		
		List<TLD> tldsPromoted = new ArrayList<TLD>();
		boolean ntldText = false, ntldFreeText = false;
		try {
			List<Card> cardItems = Card.getAllItems(false);
			for (Card item : cardItems) {
				// The TLD is looked up by everything after the first dot, so "shop.example.de" is
				// looked up as "example.de".
				TLD tld = TLD.getTLDByName(item.domainname.substring(item.domainname.indexOf(".")+1, item.domainname.length()));
				// An item adds its orderInfo when it is promoted under a known TLD not yet listed,
				// or is an NTLD order with orderInfo. It must also be a registration, or the first
				// item of its NTLD kind, so the two flags keep each NTLD kind to one entry.
				if ((
								(tld != null && item.promoted != null && item.promoted && !tldsPromoted.contains(tld))
								|| ((item.ordertyp == CardOrderTyp.CardOrderTypeNTLDBinding || item.ordertyp == CardOrderTyp.CardOrderTypeNTLDNoBinding)
										&& item.orderInfo != null)
						) 
						&& 
						(
							item.ordertyp == CardOrderTyp.CardOrderTypeRegistration 
							|| (item.ordertyp == CardOrderTyp.CardOrderTypeNTLDBinding && !ntldText)
							|| (item.ordertyp == CardOrderTyp.CardOrderTypeNTLDNoBinding && !ntldFreeText))) {
					// Entries are separated by a horizontal rule, with none before the first
					// entry.
					if (promoted.length() > 0) {
						promoted += "<hr>";
					} else {
						promoted = "";
					}
					promoted += item.orderInfo;
					tldsPromoted.add(tld);
					if (item.ordertyp == CardOrderTyp.CardOrderTypeNTLDBinding) {
						ntldText = true;
					}
					if (item.ordertyp == CardOrderTyp.CardOrderTypeNTLDNoBinding) {
						ntldFreeText = true;
					}
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		// With no hint text both views are hidden; otherwise the text is wrapped in the html_start
		// and html_end strings and loaded as UTF-8 HTML.
		if (promoted.length() > 0) {
			tv_promoted_tip.setVisibility(View.VISIBLE);
			wv_promoted_tip_detail.setVisibility(View.VISIBLE);
			String data = getString(R.string.html_start)+"<div style='font-size: 10pt; font-family: Helvetica;'>"+promoted+"</div>";
			if (mwst_text) {
				data += "<div style='font-size: 10pt; font-family: Helvetica;'><hr style='margin-top: 10px; margin-bottom: 10px'>"+getString(R.string.mwst_text)+"</div>";
			}
			data += getString(R.string.html_end);
			wv_promoted_tip_detail.loadDataWithBaseURL("http://registrar.example", data, "text/html", "UTF-8", "");
		} else {
			tv_promoted_tip.setVisibility(View.GONE);
			wv_promoted_tip_detail.setVisibility(View.GONE);
		}
	}
	
}
