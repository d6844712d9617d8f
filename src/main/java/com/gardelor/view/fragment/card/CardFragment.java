/*
 * Shows the non-direct card items as CardItem rows with their yearly total and order hints, and
 * offers an edit mode for deleting rows. Whether login or order is shown follows
 * AppState.loginAsUser and is applied again on every onResume, and the register button stays
 * hidden in both cases. onResume also calls CommunicationHandler.fetchCardUpdates with this
 * fragment as the IDataAvailable callback. dataAvailable then rebuilds the rows, total, hints and
 * order button state, while dataError handles the verify-email case with a dialog.
 */
package com.gardelor.view.fragment.card;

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
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.enums.CardStatus;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.DashboardFragment;

import java.util.List;

import org.json.JSONObject;

public class CardFragment extends ACardFragment implements IDataAvailable{
	
	private TextView tv_price;
	
	private View view;
	private Button btn_login, btn_card, btn_register, btn_edit;
	private TextView tv_promoted_tip;
	private WebView wv_promoted_tip_detail;
	private LinearLayout ll_card;
	
	/**
	 * True while the delete checkboxes are shown; addCardItems applies it to each new row.
	 */
	private Boolean editMode;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		
		view = inflater.inflate(R.layout.fragment_card, container, false);
		
		editMode = false;
		
		// With no items, the empty message replaces the content and the other view fields stay
		// unassigned here; onResume looks up the three buttons on its own.
		List<Card> cardItems = Card.getAllItems(false);
		if (cardItems.size() == 0) {
			showEmptyMessage(view, R.id.rl_card, getString(R.string.no_card_items));
		} else {
			btn_login = (Button) view.findViewById(R.id.btn_login);
			btn_register = (Button) view.findViewById(R.id.btn_register);
			btn_card = (Button) view.findViewById(R.id.btn_order);
			btn_edit = (Button) view.findViewById(R.id.btn_edit);
			
			tv_promoted_tip = (TextView) view.findViewById(R.id.tv_promoted_tip);
			wv_promoted_tip_detail = (WebView) view.findViewById(R.id.wv_promoted_tip_detail);
			
			ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
			addCardItems();
			
			tv_price = (TextView) view.findViewById(R.id.tv_price_field);
			
			setPriceLabel(tv_price, false);
			
			if (AppState.getAppState().loginAsUser != null && AppState.getAppState().loginAsUser) {
				btn_login.setVisibility(View.GONE);
				btn_register.setVisibility(View.GONE);
				btn_card.setVisibility(View.VISIBLE);
			} else {
				btn_login.setVisibility(View.VISIBLE);
				btn_register.setVisibility(View.GONE);
				btn_card.setVisibility(View.GONE);
			}
			
			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToLogin(true, false);
				}
			});
			
			btn_edit.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					try {
						List<Card> cardItems = Card.getAllItems(false);
						// Deleting by index relies on the rows in ll_card being in the same order
						// as this list, which is how addCardItems builds them. Checked items are
						// deleted only by the press that leaves edit mode.
						if (editMode) {
							for (int i = 0; i < ll_card.getChildCount(); i++) {
								CardItem cardItem = (CardItem) ll_card.getChildAt(i);
								if (cardItem.isChecked()) {
									Card item = cardItems.get(i);
									item.delete();
								}
							}
						}
						// In a two-pane layout the dashboard fragment's card badge is refreshed so
						// it reflects the deletions.
						if (isDualPane()) {
							DashboardFragment fragment=(DashboardFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
							if (fragment != null) {
								fragment.setCardBadge();
							}
						}
						if (Card.getAllItems(false).size() == 0) {
							showEmptyMessage(view, R.id.rl_card, getString(R.string.no_card_items));
						} else {
							// Rows are rebuilt with the current mode first, then updateCardItems
							// flips the mode: leaving edit mode shows the edit label, and entering
							// it shows the finish label.
							addCardItems();
							setPriceLabel(tv_price, false);
							checkOrderBtn();
							if (editMode) {
								btn_edit.setText(getString(R.string.edit));
								Util.setBackground(getResources().getDrawable(R.drawable.blue_button_half), btn_edit);
								updateCardItems(false);
							} else {
								btn_edit.setText(getString(R.string.finish));
								Util.setBackground(getResources().getDrawable(R.drawable.blue_button_half), btn_edit);
								updateCardItems(true);
							}
						}
					} catch (Exception e) {
						showError(e);
					}
				}
			});
			
			btn_register.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToRegister(false);
				}
			});
			
			btn_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToCardReview(false, false);
				}
			});
			
			updatePromotedTipView(tv_promoted_tip, wv_promoted_tip_detail);
		}
		return view;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		try {
			btn_login = (Button) view.findViewById(R.id.btn_login);
			btn_register = (Button) view.findViewById(R.id.btn_register);
			btn_card = (Button) view.findViewById(R.id.btn_order);
			if (AppState.getAppState().loginAsUser != null && AppState.getAppState().loginAsUser) {
				btn_login.setVisibility(View.GONE);
				btn_register.setVisibility(View.GONE);
				btn_card.setVisibility(View.VISIBLE);
			} else {
				btn_login.setVisibility(View.VISIBLE);
				btn_register.setVisibility(View.GONE);
				btn_card.setVisibility(View.GONE);
			}
			// Updates are fetched only when the card has items. The progress indicator started
			// here is turned off in dataAvailable, or in dataError for the verify-email case.
			List<Card> cardItems = Card.getAllItems(false);
			if (cardItems.size() > 0) {
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				}
				CommunicationHandler.fetchCardUpdates(CardFragment.this, cardItems);
			}
		} catch (Exception e) {
			showError(e);
		}
	}
	
	/**
	 * Stores the mode and shows or hides the delete checkbox on every existing row.
	 */
	private void updateCardItems(boolean b) {
		editMode = b;
		for (int i = 0; i < ll_card.getChildCount(); i++) {
			CardItem cardItem = (CardItem) ll_card.getChildAt(i);
			cardItem.editMode(b);
		}
	}
	
	/**
	 * Clears ll_card and creates one CardItem per card entry in list order, so checkbox state is
	 * lost on each rebuild.
	 */
	private void addCardItems() {
		ll_card.removeAllViews();
		try {
			List<Card> cardItems = Card.getAllItems(false);
			for (Card item : cardItems) {
				CardItem cardItem = new CardItem(getActivity(), item);
				cardItem.editMode(editMode);
				ll_card.addView(cardItem);
			}
		} catch (Exception e) {
			showError(e);
		}
	}
	
	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// The callback is ignored once the fragment has no activity, because getString and
		// getResources need one.
		if (getActivity() != null) {
			try {
				// The order button and hint panel are refreshed from the current items before the
				// rows are rebuilt.
				checkOrderBtn();
				List<Card> cardItems = Card.getAllItems(false);
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(false);
				}
				setPriceLabel(tv_price, false);
				if (cardItems.size() == 0) {
					showEmptyMessage(view, R.id.rl_card, getString(R.string.no_card_items));
				} else {
					addCardItems();
				}
			} catch (Exception e) {
				showError(e);
			}
		}
	}

	@Override
	public void dataError(Exception e) {
		// Only a VerifyEMailException stops the progress indicator, re-enables the buttons and
		// shows the verify_email dialog; every other error goes to showError.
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

	/**
	 * Ordering is blocked when any item has status CardStatusRegistiered or the items cannot be
	 * read. In that case the button is disabled and greyed; otherwise it is enabled in white.
	 */
	private void checkOrderBtn() {
		updatePromotedTipView(tv_promoted_tip, wv_promoted_tip_detail);
		
		boolean hasError = false;
		try {
			List<Card> cardItems = Card.getAllItems(false);
			for (Card item : cardItems) {
				if (item.status == CardStatus.CardStatusRegistiered) {
					hasError = true;
				}
			}
		} catch (Exception e) {
			showError(e);
			hasError = true;
		}
		if (hasError) {
			btn_card.setEnabled(false);
			btn_card.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			btn_card.setEnabled(true);
			btn_card.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.card);
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_card;
	}

	/**
	 * Disables and greys out edit, login and order. enableActions reverses this for all three and
	 * enables order regardless of item status.
	 */
	@Override
	public void disableActions() {
		btn_edit.setEnabled(false);
		btn_login.setEnabled(false);
		btn_card.setEnabled(false);
		btn_edit.setTextColor(getResources().getColor(R.color.light_grey));
		btn_login.setTextColor(getResources().getColor(R.color.light_grey));
		btn_card.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		btn_edit.setEnabled(true);
		btn_login.setEnabled(true);
		btn_card.setEnabled(true);
		btn_edit.setTextColor(Color.WHITE);
		btn_login.setTextColor(Color.WHITE);
		btn_card.setTextColor(Color.WHITE);
	}

}
