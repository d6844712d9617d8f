/*
 * Drives the dashboard activity under Robolectric, with each test starting from
 * TestSupport.firstStart. On the first start the dashboard loads the session, news, countries and
 * TLD categories and shows the welcome message once per process, and the register button is hidden
 * after login. On a large screen each dashboard button starts a tablet activity, and an int extra
 * on that intent selects the fragment its container shows. Tests that don't care about the welcome
 * dialog mark it as already shown so that it doesn't open.
 */
package com.gardelor.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Country;
import com.gardelor.model.data.News;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.enums.TLDCategoryID;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.news.NewsFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1, the start, and J29, the dashboard on a large screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
	}

	@Test
	public void startShowsDashboardLoadsDataAndMessageOnce() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_domainsearch).getVisibility());

		// The start's data arrives at different times, so the test idles until every part, the
		// welcome message and the news badge are all in place before asserting.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TempHandler.isMessageOfTheDayShown() && News.getNews().size() > 0
						&& Country.getCountryNames().size() > 0
						&& AppState.getAppState().lastTLDsRefresh != null
						&& home.findViewById(R.id.iv_news_badge).getVisibility() == View.VISIBLE;
			}
		});
		assertNotNull(AppState.getAppState().sessionId);
		assertTrue(TLDCategory.getTLDCategoryById(TLDCategoryID.TOP20).id != 0);
		// The badge drawable is looked up by reflection as new_ plus the count, so with 2 unread
		// news the image must come from R.drawable.new_2, and a count with no such field makes
		// getField throw NoSuchFieldException.
		int unread = News.getUnreadNews().size();
		assertEquals(R.drawable.class.getField("new_" + unread).getInt(null),
				shadowOf(((ImageView) home.findViewById(R.id.iv_news_badge)).getDrawable()).getCreatedFromResId());
		assertEquals("Willkommen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// a second start in the same process shows no second message
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A second dashboard in the same process; the idle loop gives any message request time to
		// run before the shown dialogs are counted again.
		Robolectric.buildActivity(HomeActivity.class).setup();
		for (int i = 0; i < 100; i++)
			TestSupport.idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void dashboardShowsRegisterOnlyWhileLoggedOut() throws Exception {
		// Marked as shown so that no welcome dialog opens during this test.
		TempHandler.setMessageOfTheDayShown(true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		View register = home.get().findViewById(R.id.btn_register);
		assertEquals(View.VISIBLE, register.getVisibility());
		TestSupport.login("kunde@registrar.example", "geheim123", false, false);
		// After the login the same activity is paused and resumed, after which the button view it
		// already holds must be gone.
		home.pause().resume();
		assertEquals(View.GONE, register.getVisibility());
	}

	/**
	 * The large qualifier gives the tablet layout, where a dashboard button starts TabletActivity
	 * and the intent's int extra names the section, here news.
	 */
	@Test
	@Config(qualifiers = "large")
	public void dashboardButtonOpensSectionInTabletContainer() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_news).performClick();

		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(TabletActivity.class.getName(), started.getComponent().getClassName());
		TabletActivity tablet = Robolectric.buildActivity(TabletActivity.class, started).setup().get();
		assertTrue(tablet.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewsFragment);
		assertEquals(UDAGFragment.k_tablet_fragment_news, started.getIntExtra(UDAGFragment.k_tablet_fragment, 0));
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletWithoutSectionStartsEmpty() throws Exception {
		// Built without an intent extra, so the container holds no fragment.
		TabletActivity tablet = Robolectric.buildActivity(TabletActivity.class).setup().get();
		assertNull(tablet.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
	}

	@Test
	@Config(qualifiers = "large")
	public void portfolioFromTabletDashboardOpensAfterLogin() throws Exception {
		TempHandler.setMessageOfTheDayShown(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_news).performClick();
		// The tablet screen is built from the intent that the news button started.
		ActivityController<TabletActivity> tablet = Robolectric.buildActivity(TabletActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		tablet.get().findViewById(R.id.btn_portfolio).performClick();
		// While logged out, the portfolio button starts the login section and the tablet screen
		// stays open.
		assertEquals(UDAGFragment.k_tablet_fragment_login, shadowOf(tablet.get()).getNextStartedActivity().getIntExtra(UDAGFragment.k_tablet_fragment, 0));
		assertFalse(tablet.get().isFinishing());

		TestSupport.login("kunde@registrar.example", "geheim123", false, false);
		tablet.pause().resume();
		// Once logged in, resuming the tablet screen is expected to start the portfolio section
		// that was asked for before the login.
		assertEquals(UDAGFragment.k_tablet_fragment_portfolio, shadowOf(tablet.get()).getNextStartedActivity().getIntExtra(UDAGFragment.k_tablet_fragment, 0));
	}
}
