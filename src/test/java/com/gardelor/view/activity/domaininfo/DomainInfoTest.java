/*
 * Exercises the domain information screens, all filled from the stub server. The region menu leads
 * to a per-region TLD list, and from there to a detail page with pager tabs; the price list and
 * the additional services list are tested as well. The setup loads the TLDs in their categories
 * first so that the region lists have data to show. Lists are inspected through their adapters,
 * either by the TLD name of each item or by the texts of each rendered row.
 */
package com.gardelor.view.activity.domaininfo;

import static com.gardelor.TestSupport.idleUntil;
import static com.gardelor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.view.fragment.domaininfo.DomainInfoFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J21 regions, TLD list and detail; J22 the map's fallback; J23 price list; J24 additional services.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainInfoTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
		TestSupport.Recorder categories = new TestSupport.Recorder();
		CommunicationHandler.fetchGetTLDsInCategories(categories);
		// Waiting here ensures the categories are stored before any activity is built.
		categories.await();
	}

	@Test
	public void regionListOpensTLDDetailPages() throws Exception {
		DomainInfoActivity info = Robolectric.buildActivity(DomainInfoActivity.class).setup().get();
		ListView menu = (ListView) info.findViewById(R.id.lv_menu);
		assertEquals(6, menu.getAdapter().getCount());
		// The EU identifier's int value also serves as its row position in the menu.
		shadowOf(menu).performItemClick(DomainInfoIdentifier.EU.intValue());
		Intent intent = shadowOf(info).getNextStartedActivity();
		DomainInfoContentActivity content = Robolectric.buildActivity(DomainInfoContentActivity.class, intent).setup().get();

		ListView list = (ListView) content.findViewById(R.id.lv_tlds);
		// Positions are looked up by TLD name, and -1 means no item has exactly that name.
		int de = position(list.getAdapter(), "de");
		assertTrue(position(list.getAdapter(), "eu") >= 0);
		assertEquals(-1, position(list.getAdapter(), "co.uk")); // shown under uk
		shadowOf(list).performItemClick(de);
		final DomainInfoDetailActivity detail = Robolectric.buildActivity(DomainInfoDetailActivity.class,
				shadowOf(content).getNextStartedActivity()).setup().get();
		// The subtitle is filled in asynchronously, so the test idles until it shows the expected
		// text.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Die Endung für Deutschland".equals(text(detail, R.id.domain_sub_title));
			}
		});
		assertEquals(".de-Domain", text(detail, R.id.domain_title));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount()); // base, country, services
		// Prices use a decimal comma, so a price of 9.90 reads 9,90.
		assertTrue(text(detail, R.id.tf_price).startsWith("9,90"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_length).getVisibility());
		pager.setCurrentItem(2);
		// Idling the main looper lets the pager build the services page before its list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the reactivation fee is not possible for .de and is left out
		ListView services = (ListView) detail.findViewById(R.id.lv_services);
		assertEquals(2, services.getAdapter().getCount());
	}

	@Test
	public void withoutPlayServicesTheMenuOffersNoMapAndTheListShows() throws Exception {
		Intent intent = new Intent().putExtra(DomainInfoFragment.k_identifier, DomainInfoIdentifier.WORLD.intValue());
		DomainInfoContentActivity content = Robolectric.buildActivity(DomainInfoContentActivity.class, intent).setup().get();
		// The options menu is created on a MenuBuilder so that its items can be looked up
		// directly.
		MenuBuilder menu = new MenuBuilder(content);
		content.onCreateOptionsMenu(menu);
		// Without Play Services the menu has no map item and no map fragment is laid out, and the
		// TLD list stays visible.
		assertNull(menu.findItem(R.id.menu_map));
		assertNull(content.findViewById(R.id.fragment_content_map));
		assertEquals(View.VISIBLE, content.findViewById(R.id.lv_tlds).getVisibility());
		assertTrue(position(((ListView) content.findViewById(R.id.lv_tlds)).getAdapter(), "com") >= 0);
	}

	@Test
	public void priceListShowsPricesFromTheServer() throws Exception {
		final DomainInfoPricelistActivity prices = Robolectric.buildActivity(DomainInfoPricelistActivity.class).setup().get();
		final ListView list = (ListView) prices.findViewById(R.id.lv_pricelist);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Rows are rendered and searched by text, so the wait ends once the adapter exists
				// and the .info row carries its price.
				return list.getAdapter() != null && row(list, ".info").contains("9,90");
			}
		});
		assertTrue(row(list, ".com").contains("12,90"));
	}

	@Test
	public void additionalServicesListTheServersServices() throws Exception {
		AdditionalServicesActivity services = Robolectric.buildActivity(AdditionalServicesActivity.class).setup().get();
		final ListView list = (ListView) services.findViewById(R.id.lv_additionalservices);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4; // and the price tip
			}
		});
		assertTrue(row(list, "neuen Inhaber").contains("Preis: 14,90 EUR"));
	}

	/**
	 * Linear search for the row whose TLD name equals the given one; every item must be a TLD or
	 * the cast throws, and -1 is returned on no match, as for co.uk in the EU list.
	 */
	private static int position(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((TLD) adapter.getItem(i)).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the text shown by the TextView with the given id; a missing view or one of another
	 * type throws.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the list's row that shows the given text, or "". */
	private static String row(ListView list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is rendered anew with a null convert view and its texts are collected by
			// TestSupport.texts, so the given text may match any part of the row.
			String texts = texts(list.getAdapter().getView(i, null, list));
			if (texts.contains(shown)) {
				return texts;
			}
		}
		return "";
	}
}
