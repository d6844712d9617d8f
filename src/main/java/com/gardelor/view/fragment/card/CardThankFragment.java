/*
 * Shows the outcome of an order on the thank screen. It reads the same direct-order flag as the
 * review screen and loads the ordered cards with their stored status codes. It picks a header from
 * those codes, lists the cards through CardThankListAdapter, and then deletes them from storage.
 * The portfolio button leaves the screen.
 */
package com.gardelor.view.fragment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Card;
import com.gardelor.model.enums.CardOrderTyp;
import com.gardelor.view.fragment.UDAGFragment;

import java.sql.SQLException;
import java.util.List;

public class CardThankFragment extends UDAGFragment{

	private TextView tv_head;
	private Button btn_portfolio;
	private ListView lv_domains;
	private List<Card> cardItems;
	private View view;
	private Boolean directOrder;

	public CardThankFragment() {
		
	}
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_card_thank, container, false);
        if (getActivity().getIntent().hasExtra(CardReviewFragment.k_directTyp)) {
            this.directOrder = getActivity().getIntent().getBooleanExtra(CardReviewFragment.k_directTyp, false);
        } else {
            this.directOrder = getArguments().getBoolean(CardReviewFragment.k_directTyp);
        }

        btn_portfolio = (Button) view.findViewById(R.id.btn_portfolio);
		tv_head = (TextView) view.findViewById(R.id.tv_head);
		lv_domains = (ListView) view.findViewById(R.id.lv_card);
		
		// Read once: the items are deleted below, so a recreated view shows the same results.
		if (cardItems == null)
			cardItems = Card.getAllItems(this.directOrder);

        boolean hasError = false;
        boolean oneNTLD = false;

		// Any item without status 1, including one that was never answered and so has a null
		// status, marks the whole order as having errors.
		for(Card item: cardItems) {
            if (item.orderStatus == null || item.orderStatus != 1)
				hasError = true;
            if (item.ordertyp == CardOrderTyp.CardOrderTypeNTLDNoBinding)
                oneNTLD = true;
        }

		if (hasError)
			tv_head.setText(getString(R.string.order_with_errors));
        else {
            // With no errors, only the first item's price decides: 0 gives the free-order header,
            // otherwise the normal one is shown, extended when any item is
            // CardOrderTypeNTLDNoBinding. An empty list gets the normal header.
            if ((cardItems.size() > 0) && (cardItems.get(0).price == 0))
                tv_head.setText(getString(R.string.order_okay_ntld));
            else {
                String text = getString(R.string.order_okay);
                if (oneNTLD)
                    text += " " + getString(R.string.order_okay_add);

                tv_head.setText(text);
            }
        }

		lv_domains.setAdapter(new CardThankListAdapter(cardItems, getActivity()));
		
		btn_portfolio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPortfolio(false);
			}
		});
		
		// The order is finished, so the cart entries are removed
		try {
			// The first failed delete ends the loop, leaving the later items stored.
			for(Card item: cardItems)
				item.delete();
		} catch (SQLException e) {
			showError(e);
		}
		
		return view;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.card);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_card_thank;
	}

}
