/*
 * Robolectric tests that drive the home screen's search field, the result list with its section
 * buttons, a result's detail pager and the social-network and trademark searches, then check each
 * row by its rendered texts. Each test runs on a fresh HomeActivity from start(). Robolectric
 * records the activities that are launched but does not start them, so search, detail and the
 * third-search tests build each one from the recorded intent. rows polls the list until enough
 * rows carry one of the German status words, since the statuses arrive after the list is first
 * shown.
 */
package com.gardelor.view.fragment.search;

import static com.gardelor.TestSupport.idleUntil;
import static com.gardelor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.view.activity.HomeActivity;
import com.gardelor.view.activity.card.CardReviewActivity;
import com.gardelor.view.activity.search.SearchPagerActivity;
import com.gardelor.view.activity.search.SearchResultActivity;
import com.gardelor.view.activity.search.SearchThirdResultActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J2 domain search, J3 search detail, J4 trademark and social-network search, and the search's
 * harmless mistakes.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private HomeActivity home;

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tests begin only after AppState holds a TLD refresh time, as the condition given to
		// idleUntil requires.
		idleUntil(() -> AppState.getAppState().lastTLDsRefresh != null);
	}

	/** The first n rows of a result list, each as its texts, once every one has its status (and one is the row expected). */
	static List<String> rows(Activity activity, int n, String expected) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.lv_search_result);
		List<String> rows = new ArrayList<String>();
		// The condition may be checked many times, so each check rebuilds the list from scratch;
		// without the clear a retry would add the same rows again.
		idleUntil(() -> {
			rows.clear();
			// With no adapter yet the loop adds nothing, so the size check below fails for any
			// positive n and the wait goes on.
			for (int i = 0; list.getAdapter() != null && i < n; i++) {
				// Passing null as the convert view builds a fresh row view, so no recycled view
				// with old texts is read.
				String row = texts(list.getAdapter().getView(i, null, list)).trim();
				// (?s) lets the dots match across line breaks in the joined texts. A row that
				// still lacks frei, belegt, vorbestellt or Fehler fails the whole check: with n =
				// 10 and only nine rows showing a status, the condition returns false.
				if (!row.matches("(?s).*(frei|belegt|vorbestellt|Fehler).*"))
					return false;
				rows.add(row);
			}
			// A null expected skips the content check, so only the row count and statuses decide.
			return rows.size() == n && (expected == null || rows.contains(expected));
		});
		return rows;
	}

	private SearchResultActivity search(String key) {
		EditText field = (EditText) home.findViewById(R.id.et_searchkey);
		field.setText(key);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The intent is the one HomeActivity recorded when the search action fired, so the result
		// activity gets the typed key.
		return Robolectric.buildActivity(SearchResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Opens a result row's detail page and returns the page's view. */
	private static View detail(SearchResultActivity results, int row) {
		ListView list = (ListView) results.findViewById(R.id.lv_search_result);
		// The row index is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent started = shadowOf(results).getNextStartedActivity();
		SearchPagerActivity pager = Robolectric.buildActivity(SearchPagerActivity.class, started).setup().get();
		ViewPager view = (ViewPager) pager.findViewById(R.id.pager);
		// The page shown is the adapter's item at the pager's current position, which the clicked
		// row selected.
		return ((SearchPagerAdapter) view.getAdapter()).getItem(view.getCurrentItem()).getView();
	}

	@Test
	public void searchBarListsEachSectionsTLDsWithStatusAndPrice() throws Exception {
		SearchResultActivity results = search("Muster-Beispiel");
		// Only the first 10 rows are read; the asserts below pick rows 0, 2 and 5 by position.
		List<String> top20 = rows(results, 10, null);
		assertEquals("muster-beispiel.de belegt", top20.get(0));
		assertEquals("muster-beispiel.net frei 14,90\u00a0€ / Jahr", top20.get(2));
		assertEquals("muster-beispiel.info frei 9,90\u00a0€ im ersten Jahr *", top20.get(5));

		results.findViewById(R.id.btn_s_europa).performClick();
		// Giving an expected row makes rows wait until the new section's list has loaded, rather
		// than read the rows of the previous section.
		rows(results, 10, "muster-beispiel.eu frei 12,90\u00a0€ / Jahr");
		results.findViewById(R.id.btn_s_all).performClick();
		rows(results, 8, "muster-beispiel.us frei 19,90\u00a0€ / Jahr");
		results.findViewById(R.id.btn_s_new).performClick();
		List<String> ntld = rows(results, 4, "muster-beispiel.berlin frei 39,90\u00a0€ / Jahr");
		// a pre-order of the seed customer, a TLD before its start (pre-orders only), a monthly price
		assertTrue(ntld.toString(), ntld.contains("muster-beispiel.app vorbestellt"));
		assertTrue(ntld.toString(), ntld.contains("muster-beispiel.shop frei"));
		assertTrue(ntld.toString(), ntld.contains("muster-beispiel.online frei 2,90\u00a0€ / Monat"));
	}

	@Test
	public void detailPutsFreeDomainIntoCartOrOrdersItDirectly() throws Exception {
		SearchResultActivity results = search("detailtest-j3");
		rows(results, 10, null);
		View page = detail(results, 1);
		// A free domain's detail shows the st_okay status text.
		assertEquals(home.getString(R.string.st_okay), ((TextView) page.findViewById(R.id.tv_domain_status)).getText().toString());
		page.findViewById(R.id.btn_card).performClick();
		assertTrue(Card.isInCard("detailtest-j3.com"));
		// The cart entry keeps the price from the result row, 12,90 € for .com, compared with a
		// tolerance of 0.001.
		assertEquals(12.9, Card.getCardByDomain("detailtest-j3.com").price, 0.001);

		TestSupport.login("besteller@registrar.example", "bestellen1", false, false);
		page = detail(results, 2);
		page.findViewById(R.id.btn_directOrder).performClick();
		// The page's context is the SearchPagerActivity that was built, and the review screen is
		// the activity it launched.
		Intent review = shadowOf((Activity) page.getContext()).getNextStartedActivity();
		assertEquals(CardReviewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("detailtest-j3.net", Card.getAllItems(true).get(0).domainname);
		assertEquals(1, Card.getAllItems(false).size());
	}

	@Test
	public void trademarkAndSocialNetworkSearchFromDashboard() throws Exception {
		// The result activity is not used; the search only leaves "muster" in the key field, and
		// the social and trademark rows below show that key.
		search("muster");
		home.findViewById(R.id.btn_social_search).performClick();
		Activity social = Robolectric.buildActivity(SearchThirdResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		List<String> networks = rows(social, 4, null);
		assertTrue(networks.toString(), networks.get(0).startsWith("muster Facebook belegt"));
		assertTrue(networks.toString(), networks.get(1).contains("frei"));

		home.findViewById(R.id.btn_marken_search).performClick();
		Activity trademarks = Robolectric.buildActivity(SearchThirdResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		List<String> offices = rows(trademarks, 3, null);
		assertTrue(offices.toString(), offices.get(0).contains("belegt"));
		assertTrue(offices.toString(), offices.get(2).contains("frei"));
	}

	@Test
	public void thirdSearchFindsAKeyTypedWithCapitals() throws Exception {
		home.findViewById(R.id.btn_social_search).performClick();
		Activity social = Robolectric.buildActivity(SearchThirdResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) social.findViewById(R.id.et_searchkey)).setText("Gardelor-Fan");
		social.findViewById(R.id.btn_search).performClick();
		// The key is typed as "Gardelor-Fan" but the row shows it in lower case.
		assertTrue(rows(social, 4, null).get(0).startsWith("gardelor-fan Facebook"));
	}

	@Test
	public void emptyKeyInvalidNameAndDirectOrderLoggedOutAreRefused() throws Exception {
		SearchResultActivity empty = search("");
		// An empty key gives no result rows, so the test waits for the tv_empty view instead of
		// calling rows.
		idleUntil(() -> empty.findViewById(R.id.tv_empty) != null);
		assertEquals(home.getString(R.string.no_search_key), ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());

		SearchResultActivity results = search("-falsch-");
		// A name that starts and ends with a hyphen gets the status Fehler rather than a price.
		assertTrue(rows(results, 10, null).get(0).endsWith("Fehler"));

		results = search("abmeldet-j3");
		rows(results, 10, null);
		detail(results, 0).findViewById(R.id.btn_directOrder).performClick();
		// A logged-out direct order shows the login_required message in a dialog.
		assertEquals(home.getString(R.string.login_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused order leaves Card.getAllItems(true) empty.
		assertEquals(0, Card.getAllItems(true).size());
	}
}
