/*
 * Builds one row of the card list from a Card, showing the domain name, an order type label, a
 * price text and a delete checkbox. The checkbox stays hidden until editMode(true) is called. Only
 * the Card constructor inflates the row and sets cb_delete, so editMode and isChecked depend on
 * rows built that way.
 */
package com.gardelor.view.fragment.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.CardOrderTyp;
import com.gardelor.model.enums.CardStatus;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.utils.Util;

/**
 * card item showing information about a card item
 */
public class CardItem extends LinearLayout {
	
	private CheckBox cb_delete;
	private View view;
	private TextView tv_price;

	public CardItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CardItem(Context context) {
		super(context);
	}
	
	public CardItem(Context context, Card result) {
		super(context);
		
		this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LayoutInflater li = LayoutInflater.from(context);
		view = li.inflate(R.layout.li_card, null, false);

		TextView domainname = (TextView) view.findViewById(R.id.tv_domainname);
		domainname.setText(result.domainname);
		
		TextView orderTyp = (TextView) view.findViewById(R.id.tv_ordertyp);
		// Order types outside the three handled cases leave the order type label as the layout
		// defines it.
		switch (result.ordertyp) {
			case CardOrderTypeRegistration:
				orderTyp.setText(context.getString(R.string.registration));
			break;
			case CardOrderTypeNTLDNoBinding:
				orderTyp.setText(context.getString(R.string.ntld_nobinding));
			break;
			case CardOrderTypeNTLDBinding:
				orderTyp.setText(context.getString(R.string.ntld_binding));
			break;
			default:
		}
		
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		
		// A free item shows the kostenlos string, with " *" appended when it is a non-registration
		// order that has orderInfo.
		if (result.price == 0D) {
			String suffix = "";
			if (result.ordertyp != CardOrderTyp.CardOrderTypeRegistration && result.orderInfo != null) {
				suffix = " *";
			}
			tv_price.setText(context.getString(R.string.kostenlos)+suffix);
		} else {
			String priceSt = Util.getPriceFromFloat(this.getResources(), result.price);
			// Yearly prices read "/ " followed by the year string; monthly prices use the month
			// string alone.
			String period = ("/ "+context.getString(R.string.year));
			if (result.pricePeriod == PricePeriod.PricePeriodMonth) {
				period = context.getString(R.string.month);
			}
			try {
				String suffix = "";
				if (result.ordertyp != CardOrderTyp.CardOrderTypeRegistration && result.orderInfo != null) {
					suffix = " *";
				}
				// A promoted item under a known TLD also gets " *", so a yearly price of 12 with
				// that flag shows the formatted 12, the period and " *". If the lookup throws, the
				// price text is never set.
				TLD tld = TLD.getTLDByName(result.domainname.substring(result.domainname.indexOf(".")+1, result.domainname.length()));
				if (tld != null && result.promoted != null && result.promoted) {
					//promoted
					suffix = " *";
				}
				tv_price.setText(priceSt+" "+period+suffix);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// An item with status CardStatusRegistiered hides its price and shows the card_no_order
		// text in red in the price label.
		if (result.status == CardStatus.CardStatusRegistiered) {
			TextView tv_price_label = (TextView) view.findViewById(R.id.tv_price_label);
			tv_price_label.setTextColor(context.getResources().getColor(R.color.red));
			tv_price_label.setText(context.getResources().getString(R.string.card_no_order));
			tv_price.setVisibility(View.GONE);
		}
		
		cb_delete = (CheckBox) view.findViewById(R.id.cb_delete);
		cb_delete.setVisibility(View.GONE);
		
		addView(view);
	}
	
	public void editMode(boolean editMode) {
		if (editMode) {
			cb_delete.setVisibility(View.VISIBLE);
		} else {
			cb_delete.setVisibility(View.GONE);
		}
	}
	
	public boolean isChecked() {
		return cb_delete.isChecked();
	}
}
