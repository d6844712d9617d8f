/*
 * Robolectric tests of the cart and of ordering. Each test starts from a first-start app with the
 * home screen built and the TLD list loaded, writes cart rows straight into local storage with
 * put, and then drives the real screens: the cart opened from the dashboard, the review, and the
 * thank-you page reached after the master password. Each next activity is built from the intent
 * the previous screen started, taken from its shadow, so the steps must run in this order. The
 * last test runs with the large qualifier, where the thank-you page is a fragment inside
 * TabletActivity.
 */
package com.gardelor.view.fragment.card;

import static com.gardelor.TestSupport.idleUntil;
import static com.gardelor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.DomainTyp;
import com.gardelor.model.enums.CardOrderTyp;
import com.gardelor.model.enums.CardStatus;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.model.enums.WEBFragmentTyp;
import com.gardelor.view.activity.HomeActivity;
import com.gardelor.view.activity.TabletActivity;
import com.gardelor.view.activity.card.CardActivity;
import com.gardelor.view.activity.card.CardReviewActivity;
import com.gardelor.view.activity.card.CardThankActivity;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.WEBFragment;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J5 cart and J6 order.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

	/**
	 * Built once per test in start; the cart is opened from its dashboard button, and later
	 * intents use it as their context.
	 */
	private HomeActivity home;

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until the TLD list has been refreshed once; the search at the end of the order
		// test looks TLDs up by name and needs them stored.
		idleUntil(() -> AppState.getAppState().lastTLDsRefresh != null);
	}

	/** A cart row as the search detail stores it. */
	private static void put(String domain, double price) throws Exception {
		// Takes the row getCardByDomain returns for the domain, overwrites every field the cart
		// reads, and saves it.
		Card item = Card.getCardByDomain(domain);
		item.domainname = domain;
		// A zero price marks a new-TLD pre-order without binding, and any other price marks a
		// registration: put("bestellung-j6.app", 0) gives CardOrderTypeNTLDNoBinding, which the
		// thank-you page reports as order_typ_ntld_free.
		item.ordertyp = price == 0 ? CardOrderTyp.CardOrderTypeNTLDNoBinding : CardOrderTyp.CardOrderTypeRegistration;
		item.price = price;
		item.pricePeriod = PricePeriod.PricePeriodYear;
		item.status = CardStatus.CardStatusFree;
		// Off, so the row belongs to the normal cart; the stale-price test switches it on
		// afterwards for the direct review.
		item.directOrder = false;
		item.save();
	}

	/** The cart opened from the dashboard; it asks the server for its items' state. */
	private Activity cart() throws Exception {
		// The click only starts the cart; getNextStartedActivity consumes that intent to build the
		// activity, so a second call would find none.
		home.findViewById(R.id.btn_card).performClick();
		return Robolectric.buildActivity(CardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void cartShowsCurrentStatusAndPriceAndRemovesItems() throws Exception {
		TestSupport.login("besteller@registrar.example", "bestellen1", false, false);
		// The stored 8.0 differs from the 9,90 the cart must show, so this row shows that the
		// price comes from the server's answer and not from storage.
		put("warenkorb-j5.de", 8.0);
		put("muster-beispiel.com", 12.9);
		Activity cart = cart();
		ViewGroup items = (ViewGroup) cart.findViewById(R.id.ll_card);
		// The state request answers asynchronously; the no-order text appears only once it has
		// been applied.
		idleUntil(() -> texts(items).contains(cart.getString(R.string.card_no_order)));
		// Joins the first row's texts, collapses whitespace and drops the price label, leaving
		// domain, order kind and price; the price has a no-break space before the euro sign.
		assertEquals("warenkorb-j5.de Registrierung 9,90\u00a0€ / Jahr", texts(items.getChildAt(0)).replaceAll("\\s+", " ").trim().replace("Preis: ", ""));
		assertTrue(texts(items.getChildAt(1)).contains(cart.getString(R.string.card_no_order)));
		// Ordering stays disabled while the row that cannot be ordered is still in the cart.
		assertFalse(cart.findViewById(R.id.btn_order).isEnabled());

		// The edit button toggles: the first press shows the delete boxes, and the second press
		// removes the checked rows from storage and from the list.
		cart.findViewById(R.id.btn_edit).performClick();
		((CheckBox) items.getChildAt(1).findViewById(R.id.cb_delete)).setChecked(true);
		cart.findViewById(R.id.btn_edit).performClick();
		assertFalse(Card.isInCard("muster-beispiel.com"));
		assertEquals(1, items.getChildCount());
		// With only the orderable row left, ordering is enabled again.
		assertTrue(cart.findViewById(R.id.btn_order).isEnabled());
	}

	/** Orders the review's items with the master password and returns the thank-you page's texts. */
	private static String order(Activity review) throws Exception {
		// The order is sent only after the master password is typed; the wait then lasts until the
		// review has started the thank-you activity.
		review.findViewById(R.id.btn_order).performClick();
		TestSupport.masterPassword("bestellen1");
		idleUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
		Activity thanks = Robolectric.buildActivity(CardThankActivity.class, shadowOf(review).getNextStartedActivity()).setup().get();
		// Returns every text of the thank-you window, so callers check results by substring.
		return texts(thanks.getWindow().getDecorView());
	}

	@Test
	public void orderWithMasterPasswordThanksPerDomainAndDomainsBelongToUser() throws Exception {
		// The fourth argument true turns the master password question on, which order answers.
		TestSupport.login("besteller@registrar.example", "bestellen1", false, true);
		put("bestellung-j6.de", 9.9);
		put("bestellung-j6.app", 0);
		Activity cart = cart();
		cart.findViewById(R.id.btn_order).performClick();
		Activity review = Robolectric.buildActivity(CardReviewActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		assertTrue(texts(review.findViewById(R.id.ll_card)).contains("bestellung-j6.app"));

		WebView info = (WebView) review.findViewById(R.id.wv_orderinfo);
		// Hands the order info's WebView client a disclaimer link as if it had been tapped; the
		// review must then start the web page with content type disclaimer.
		shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "http://registrar.example/disclaimer");
		assertEquals(WEBFragmentTyp.TYPE_DISCLAIMER.intValue(), shadowOf(review).getNextStartedActivity().getIntExtra(WEBFragment.k_contentTyp, -1));

		String thanks = order(review);
		// Each assertion passes the whole page text as its message, so a failure shows what the
		// page said.
		assertFalse(thanks, thanks.contains(review.getString(R.string.order_with_errors)));
		assertTrue(thanks, thanks.contains("bestellung-j6.de Registrierung " + review.getString(R.string.order_typ_ok)));
		assertTrue(thanks, thanks.contains(review.getString(R.string.order_typ_ntld_free)));
		// After a successful order no cart items are left.
		assertEquals(0, Card.getAllItems(false).size());

		// the user's portfolio data, and taken for everyone from now on
		CommunicationHandler.fetchGetUserDomains(new TestSupport.Recorder(), DomainTyp.DomainTypNTLD, null);
		// Waits until the new-TLD list holds exactly one domain, the .app pre-order just placed.
		idleUntil(() -> UserDomain.getUserDomainByDomainTyp(DomainTyp.DomainTypNTLD).size() == 1);
		assertEquals("bestellung-j6.app", UserDomain.getUserDomainByDomainTyp(DomainTyp.DomainTypNTLD).get(0).domainname);
		TestSupport.Recorder search = new TestSupport.Recorder();
		// Searches both names with de first and app second; the result codes are read by index in
		// that order.
		CommunicationHandler.fetchSearchDomains(search, Arrays.asList(TLD.getTLDByName("de"), TLD.getTLDByName("app")), "bestellung-j6");
		JSONArray result = search.await().data.getJSONArray("result");
		assertEquals(502, result.getJSONObject(0).getInt("code"));
		assertEquals(504, result.getJSONObject(1).getInt("code"));
	}

	@Test
	public void orderAtStalePriceOrOfTakenDomainFailsWithItsCode() throws Exception {
		TestSupport.login("besteller@registrar.example", "bestellen1", false, true);
		put("preis-j6.com", 10.0);
		put("muster-beispiel.de", 9.9);
		// Turns every stored row into a direct order; the review is then opened straight away with
		// k_direct_typ instead of through the cart.
		for (Card item : Card.getAllItems(false)) {
			item.directOrder = true;
			item.save();
		}
		Intent direct = new Intent(home, CardReviewActivity.class).putExtra("k_direct_typ", true);
		Activity review = Robolectric.buildActivity(CardReviewActivity.class, direct).setup().get();
		assertTrue(texts(review.findViewById(R.id.ll_card)).contains("preis-j6.com"));
		String thanks = order(review);
		// The page reports errors overall and gives each domain its own message: wrong_price for
		// the row put at 10.0, and already_ordered for muster-beispiel.de.
		assertTrue(thanks, thanks.contains(home.getString(R.string.order_with_errors)));
		assertTrue(thanks, thanks.contains("preis-j6.com Registrierung " + home.getString(R.string.wrong_price)));
		assertTrue(thanks, thanks.contains("muster-beispiel.de Registrierung " + home.getString(R.string.already_ordered)));
	}

	/**
	 * The large qualifier makes the tablet screen host the thank-you page as a fragment.
	 */
	@Test
	@Config(qualifiers = "large")
	public void thanksKeepTheirResultsWhenShownAgain() throws Exception {
		// No login and no order happen here; the thank-you fragment is opened directly with the
		// stored row, and its result shows errors.
		put("zurueck-j6.de", 9.9);
		Intent intent = new Intent().putExtra(UDAGFragment.k_tablet_fragment, UDAGFragment.k_tablet_fragment_card_thank);
		TabletActivity tablet = Robolectric.buildActivity(TabletActivity.class, intent).setup().get();
		// Leaves for the portfolio and comes back with back; the rebuilt fragment must still show
		// the same result and domain.
		tablet.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.btn_portfolio).performClick();
		TestSupport.idle();
		tablet.onBackPressed();
		TestSupport.idle();
		String thanks = texts(tablet.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView());
		assertTrue(thanks, thanks.contains(tablet.getString(R.string.order_with_errors)));
		assertTrue(thanks, thanks.contains("zurueck-j6.de"));
	}
}
