/*
 * Builds one row of the thank-screen list for a single ordered card. The row shows the domain
 * name, a label for its order type, and a coloured status line whose text and icon are chosen from
 * the stored status code.
 */
package com.gardelor.view.fragment.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Card;

public class CardThankItem extends LinearLayout {
	private View view;
	
	/**
	 * The two plain constructors inflate no layout, so an item built with them stays empty.
	 */
	public CardThankItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CardThankItem(Context context) {
		super(context);
	}
	
	public CardThankItem(Context context, Card result) {

		super(context);
		// Uses AbsListView parameters because the row sits inside a list view, at full width and
		// at the height of its content.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Inflated without a parent, then added as the only child at the end of the constructor.
		view = LayoutInflater.from(context).inflate(R.layout.li_card_thank, null, false);

		TextView domainname = (TextView) view.findViewById(R.id.tv_order_domain);
		domainname.setText(result.domainname);

		TextView orderTyp = (TextView) view.findViewById(R.id.tv_ordertyp);
		// A null order type throws a NullPointerException in this switch; a type matching none of
		// the cases keeps the layout's default text.
		switch(result.ordertyp) {
            case CardOrderTypeRegistration:
                orderTyp.setText(context.getString(R.string.registration));
                break;
            case CardOrderTypeNTLDNoBinding:
                orderTyp.setText(context.getString(R.string.ntld_nobinding));
                break;
            case CardOrderTypeNTLDBinding:
                orderTyp.setText(context.getString(R.string.ntld_binding));
                break;
        }

		TextView tv_status = (TextView) view.findViewById(R.id.tv_order_status);

		// 1 means ordered, 510 a price mismatch, anything else an existing order
		switch (result.orderStatus == null ? 0 : result.orderStatus) {
			case 1: {
				String okText = "";

                // okText stays empty when the order type matches none of the cases.
                switch(result.ordertyp) {
                    case CardOrderTypeRegistration:
                        okText = context.getString(R.string.order_typ_ok);
                        break;
                    case CardOrderTypeNTLDNoBinding:
                        okText = context.getString(R.string.order_typ_ntld_free);
                        break;
                    case CardOrderTypeNTLDBinding:
                        okText = context.getString(R.string.order_typ_ntld);
                        break;
                }

				tv_status.setText(okText);
				tv_status.setTextColor(context.getResources().getColor(R.color.green_full));
				tv_status.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.service_yes), null, null, null);
				tv_status.setCompoundDrawablePadding(10);
				break;
			}
			// Status 510 shows the wrong-price text in red with the service_no icon, styled like
			// the default branch but with its own message.
			case 510:
				tv_status.setText(context.getResources().getString(R.string.wrong_price));
				tv_status.setTextColor(context.getResources().getColor(R.color.red));
				tv_status.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.service_no), null, null, null);
				tv_status.setCompoundDrawablePadding(10);
				break;
			default:
				tv_status.setText(context.getResources().getString(R.string.already_ordered));
				tv_status.setTextColor(context.getResources().getColor(R.color.red));
				tv_status.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.service_no), null, null, null);
				tv_status.setCompoundDrawablePadding(10);
		}

		addView(view);
	}
}
