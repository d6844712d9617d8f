/*
 * Robolectric tests of the portfolio screens: the domain lists, the domain overview, the pre-order
 * binding, and the configuration pages for redirect, mail and subdomains. Each test logs in the
 * seeded portfolio account with the master password question off. It walks the real screens by
 * clicking and building each next activity from the intent the previous one started; configOf
 * chains portfolio, list, overview and config in this way. Saves are usually checked twice: by the
 * dialog text shown, and by the domain as reload fetches it from the server into local storage.
 * page switches the config pager and waits until the wanted fragment is resumed, and leave closes
 * a screen before its requests have answered.
 */
package com.gardelor.view.fragment.portfolio;

import static com.gardelor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.UserData;
import com.gardelor.model.data.UserDomain;
import com.gardelor.model.data.UserDomainMail;
import com.gardelor.model.data.UserDomainSubdomain;
import com.gardelor.model.enums.CatchAllStatus;
import com.gardelor.model.enums.DomainTyp;
import com.gardelor.model.enums.NTLDBinding;
import com.gardelor.model.enums.RedirectTyp;
import com.gardelor.model.enums.WildcardSubdomainStatus;
import com.gardelor.stub.StubServer;
import com.gardelor.view.activity.portfolio.PortfolioActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainBindviewActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainConfigActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainListActivity;
import com.gardelor.view.activity.portfolio.PortfolioDomainOverviewActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J15-J20: the portfolio of the seed user portfolio@registrar.example (three domains, two
 * new-TLD pre-orders), each test on its own domain of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

	/**
	 * The seeded account; its password is also typed at master password prompts.
	 */
	private static final String EMAIL = "portfolio@registrar.example";
	private static final String PASSWORD = "mappe123";

	@Before
	public void login() throws Exception {
		TestSupport.firstStart();
		// Both flags false: no master password question unless a test turns it on in the app
		// state.
		TestSupport.login(EMAIL, PASSWORD, false, false);
	}

	@Test
	public void portfolioShowsHeadAndBothLists() throws Exception {
		PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		// The head shows the seeded name and the user id from the stored user data.
		assertEquals("Erika Mappe", ((TextView) portfolio.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(UserData.getUserData().userid, ((TextView) portfolio.findViewById(R.id.tv_accnumber)).getText().toString());

		// List 0 holds exactly the three .de domains in this order; list 1, the pre-orders, holds
		// the binding candidate and none of those.
		assertEquals("[mappe-weiterleitung.de, mappe-post.de, mappe-sub.de]", names(openList(portfolio, 0)).toString());
		assertTrue(names(openList(portfolio, 1)).contains("mappe-bindung.shop"));
		assertFalse(names(openList(portfolio, 1)).contains("mappe-post.de"));
	}

	@Test
	public void overviewShowsStatusDateAndSiteAndDeletesPreorder() throws Exception {
		PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		PortfolioDomainOverviewActivity overview = openDomain(openList(portfolio, 0), "mappe-weiterleitung.de");
		String rows = texts(overview.findViewById(R.id.ll_content));
		assertTrue(rows, rows.contains(overview.getString(R.string.domainstatus_reg)));
		// The expected date is formatted with the default date format of the locale the test runs
		// in, the same way the screen does it.
		assertTrue(rows, rows.contains(DateFormat.getDateInstance().format(new Date(1577836800000L))));
		overview.findViewById(R.id.btn_test).performClick();
		Intent site = shadowOf(overview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://mappe-weiterleitung.de", site.getDataString());

		PortfolioDomainListActivity ntlds = openList(portfolio, 1);
		overview = openDomain(ntlds, "mappe-weg.app");
		assertTrue(texts(overview.findViewById(R.id.ll_content)).contains("Sunrise-Phase"));
		// Deleting a pre-order shows a dialog naming the domain and finishes the overview.
		overview.findViewById(R.id.btn_del).performClick();
		assertEquals(String.format(overview.getString(R.string.ntld_was_remove), "mappe-weg.app"), TestSupport.awaitDialog(null));
		assertTrue(overview.isFinishing());
		// The list is opened again and loads anew; the other pre-order must still be there.
		ntlds = openList(portfolio, 1);
		assertFalse(names(ntlds).contains("mappe-weg.app"));
		assertTrue(names(ntlds).contains("mappe-bindung.shop"));
	}

	@Test
	public void bindviewShowsTermsAndBindsPreorder() throws Exception {
		PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		PortfolioDomainOverviewActivity overview = openDomain(openList(portfolio, 1), "mappe-bindung.shop");
		overview.findViewById(R.id.btn_bind).performClick();
		Intent started = shadowOf(overview).getNextStartedActivity();
		PortfolioDomainBindviewActivity bindview = Robolectric.buildActivity(PortfolioDomainBindviewActivity.class, started).setup().get();
		// The price appears with a decimal comma; the price label and the amount are joined by one
		// space.
		assertTrue(texts(bindview.findViewById(R.id.tv_bindingtext)).contains("29,90"));
		assertEquals(bindview.getString(R.string.price) + " 29,90", texts(bindview.findViewById(R.id.tv_price)).trim());

		// behind the master password, as a login with the question switched on keeps it
		AppState state = AppState.getAppState();
		// Setting masterpasswordDisable to false turns the question on for the bind, so PASSWORD
		// must be typed.
		state.masterpasswordDisable = false;
		state.save();
		bindview.findViewById(R.id.btn_bind).performClick();
		TestSupport.masterPassword(PASSWORD);
		assertEquals(String.format(bindview.getString(R.string.ntld_bind_success), "mappe-bindung.shop"), TestSupport.awaitDialog(null));
		assertTrue(bindview.isFinishing());
		// Calling onResume on the overview's content fragment makes it redraw from the stored
		// domain; once bound, both bind and delete are hidden.
		overview.getSupportFragmentManager().findFragmentByTag("content_fragment").onResume();
		assertEquals(View.GONE, overview.findViewById(R.id.btn_bind).getVisibility());
		assertEquals(View.GONE, overview.findViewById(R.id.btn_del).getVisibility());
		// NTLDBinding.YES after a fresh fetch shows the binding reached the server.
		assertEquals(NTLDBinding.YES, reload("mappe-bindung.shop").ntldbinding);
	}

	@Test
	public void redirectKindsAreSavedAndRestored() throws Exception {
		PortfolioDomainConfigActivity config = openConfig("mappe-weiterleitung.de");
		PortfolioDomainConfigRedirectFragment page = page(config, PortfolioDomainConfigRedirectFragment.class);
		View view = page.getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_info).getVisibility());

		// Each kind is chosen by its radio button and then saved; rb_header gives
		// RedirectTypHeader.
		view.findViewById(R.id.rb_header).performClick();
		saveRedirect(page, view, "www.ziel.example");
		assertEquals(RedirectTyp.RedirectTypHeader, reload("mappe-weiterleitung.de").redirecttyp);

		view.findViewById(R.id.rb_frame).performClick();
		type(view, R.id.et_redirectTitle, "Meine Seite");
		type(view, R.id.et_redirectSearchKey, "mappe, seite");
		saveRedirect(page, view, "www.rahmen.example");
		UserDomain domain = reload("mappe-weiterleitung.de");
		assertEquals(RedirectTyp.RedirectTypFrame, domain.redirecttyp);
		assertEquals("http://www.rahmen.example", domain.redirecturl);
		assertEquals("Meine Seite", domain.frame_pagetitle);
		assertEquals("mappe, seite", domain.frame_searchkeywords);

		// rb_url gives RedirectTypHiding, and the overview then shows the url_hiding text.
		view.findViewById(R.id.rb_url).performClick();
		saveRedirect(page, view, "https://versteckt.example");
		assertEquals(RedirectTyp.RedirectTypHiding, reload("mappe-weiterleitung.de").redirecttyp);
		// A separate portfolio chain is opened while the config page stays alive; its view is used
		// again below.
		PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		PortfolioDomainOverviewActivity overview = openDomain(openList(portfolio, 0), "mappe-weiterleitung.de");
		assertTrue(texts(overview.findViewById(R.id.ll_content)).contains(overview.getString(R.string.url_hiding)));

		// Restoring the standard asks first; yes resets the kind to RedirectTypVorlage.
		view.findViewById(R.id.btn_standard).performClick();
		yes();
		assertEquals(String.format(page.getString(R.string.redirect_std_save_success), "mappe-weiterleitung.de"), TestSupport.awaitDialog(null));
		assertEquals(RedirectTyp.RedirectTypVorlage, reload("mappe-weiterleitung.de").redirecttyp);
	}

	@Test
	public void mailAliasesAreAddedChangedDeletedAndCatchAllSwitched() throws Exception {
		PortfolioDomainConfigActivity config = openConfig("mappe-post.de");
		PortfolioDomainConfigMailFragment page = page(config, PortfolioDomainConfigMailFragment.class);
		View view = page.getView();
		// The first press opens the add form, and the second saves it.
		view.findViewById(R.id.btn_add).performClick();
		type(view, R.id.et_alias, "info");
		type(view, R.id.et_target, "Erika@Beispiel.example");
		view.findViewById(R.id.btn_add).performClick();
		assertEquals(String.format(page.getString(R.string.mail_save_success_new), "info"), TestSupport.awaitDialog(null));
		assertTrue(texts(view).contains("erika@beispiel.example"));

		// the row opens the form filled in; the same alias asks before it changes
		((ViewGroup) view.findViewById(R.id.ll_mails)).getChildAt(0).performClick();
		assertEquals("info", texts(view.findViewById(R.id.et_alias)).trim());
		type(view, R.id.et_target, "neu@beispiel.example");
		// The alias already exists, so the page asks before changing it; yes leads to
		// mail_save_success rather than the new-alias message.
		view.findViewById(R.id.btn_add).performClick();
		yes();
		assertEquals(String.format(page.getString(R.string.mail_save_success), "info"), TestSupport.awaitDialog(null));
		// The domain's mails are copied into a list to read the first entry.
		assertEquals("neu@beispiel.example", new ArrayList<UserDomainMail>(reload("mappe-post.de").mails).get(0).target);

		// Edit mode shows the delete boxes; the second press deletes the checked alias.
		view.findViewById(R.id.btn_edit).performClick();
		((CheckBox) view.findViewById(R.id.cb_delete)).setChecked(true);
		view.findViewById(R.id.btn_edit).performClick();
		assertEquals(page.getString(R.string.mail_delete_success), TestSupport.awaitDialog(null));
		assertEquals(0, reload("mappe-post.de").mails.size());

		((CheckBox) view.findViewById(R.id.cb_catchall)).setChecked(true);
		// Catch-all needs the box checked and a target; saving with the box unchecked later sets
		// the status to INACTIVE.
		type(view, R.id.et_catchall, "alles@beispiel.example");
		view.findViewById(R.id.btn_savecatchall).performClick();
		assertEquals(page.getString(R.string.catch_all_save_success), TestSupport.awaitDialog(null));
		assertEquals("alles@beispiel.example", reload("mappe-post.de").catchall_target);
		((CheckBox) view.findViewById(R.id.cb_catchall)).setChecked(false);
		view.findViewById(R.id.btn_savecatchall).performClick();
		assertEquals(page.getString(R.string.catch_all_save_success), TestSupport.awaitDialog(null));
		assertEquals(CatchAllStatus.INACTIVE, reload("mappe-post.de").catchall_status);
	}

	@Test
	public void mailFormRejectsEmptyAliasAndInvalidTarget() throws Exception {
		PortfolioDomainConfigActivity config = openConfig("mappe-post.de");
		PortfolioDomainConfigMailFragment page = page(config, PortfolioDomainConfigMailFragment.class);
		View view = page.getView();
		// Saving a target without an alias is stopped with no_alias.
		view.findViewById(R.id.btn_add).performClick();
		type(view, R.id.et_target, "erika@beispiel.example");
		view.findViewById(R.id.btn_add).performClick();
		assertEquals(page.getString(R.string.no_alias), TestSupport.awaitDialog(null));

		type(view, R.id.et_alias, "kontakt");
		type(view, R.id.et_target, "kein-ziel");
		view.findViewById(R.id.btn_add).performClick();
		// A target that is not an address comes back as error_104; the add button is enabled again
		// for another try, and nothing is stored.
		assertEquals(page.getString(R.string.error_104), TestSupport.awaitDialog(null));
		assertTrue(view.findViewById(R.id.btn_add).isEnabled());
		assertEquals(0, reload("mappe-post.de").mails.size());
	}

	@Test
	public void subdomainIsAddedRedirectedAndDeletedAndWildcardSwitched() throws Exception {
		PortfolioDomainConfigActivity config = openConfig("mappe-sub.de");
		PortfolioDomainConfigSubdomainFragment page = page(config, PortfolioDomainConfigSubdomainFragment.class);
		View view = page.getView();
		view.findViewById(R.id.btn_add).performClick();
		// The name is trimmed and lower-cased before saving: " Shop " becomes shop, with the full
		// name shop.mappe-sub.de.
		type(view, R.id.et_sub, " Shop ");
		view.findViewById(R.id.btn_add).performClick();
		assertEquals(String.format(page.getString(R.string.subdomain_save_success_new), "shop"), TestSupport.awaitDialog(null));
		assertEquals("shop.mappe-sub.de", texts(view.findViewById(R.id.tv_subdomainname)).trim());

		// btn_conf opens the subdomain's redirect settings, where the header kind is saved with a
		// URL that has no scheme.
		view.findViewById(R.id.btn_conf).performClick();
		view.findViewById(R.id.rb_header).performClick();
		type(view, R.id.et_redirectUrl, "laden.example");
		view.findViewById(R.id.btn_save).performClick();
		assertEquals(String.format(page.getString(R.string.subdomain_save_success), "shop.mappe-sub.de"), TestSupport.awaitDialog(null));
		// The first subdomain on the server carries the header redirect.
		assertEquals(RedirectTyp.RedirectTypHeader, new ArrayList<UserDomainSubdomain>(reload("mappe-sub.de").subdomains).get(0).redirecttyp);

		// refresh redraws the page from the stored data before edit mode is entered.
		page.refresh();
		view.findViewById(R.id.btn_edit).performClick();
		((CheckBox) view.findViewById(R.id.cb_delete)).setChecked(true);
		view.findViewById(R.id.btn_edit).performClick();
		assertEquals(page.getString(R.string.subdomain_delete_success), TestSupport.awaitDialog(null));
		assertEquals(0, reload("mappe-sub.de").subdomains.size());

		// The wildcard starts unchecked for this domain.
		CheckBox wildcard = (CheckBox) view.findViewById(R.id.cb_wildcard);
		assertFalse(wildcard.isChecked());
		wildcard.setChecked(true);
		view.findViewById(R.id.btn_wildcardsave).performClick();
		assertEquals(page.getString(R.string.subdomainwildcard_save_success), TestSupport.awaitDialog(null));
		assertEquals(WildcardSubdomainStatus.ON, reload("mappe-sub.de").wildcardsubdomainstatus);
	}

	@Test
	public void sameSubdomainOnTwoDomainsStaysWithEach() throws Exception {
		// The same label on two domains; each domain must end up with exactly its own one
		// subdomain.
		for (String name : new String[]{"mappe-post.de", "mappe-weiterleitung.de"}) {
			View view = page(openConfig(name), PortfolioDomainConfigSubdomainFragment.class).getView();
			view.findViewById(R.id.btn_add).performClick();
			type(view, R.id.et_sub, "laden");
			view.findViewById(R.id.btn_add).performClick();
			// The dialog is awaited so the next domain starts only after this save has answered.
			TestSupport.awaitDialog(null);
		}
		assertEquals(1, reload("mappe-post.de").subdomains.size());
		assertEquals(1, reload("mappe-weiterleitung.de").subdomains.size());
	}

	@Test
	public void answersAfterLeavingTheScreenAreTakenQuietly() throws Exception {
		// Each block starts a save and closes the screen at once with leave; the test requires
		// only that the late answers cause no failure.
		ActivityController<PortfolioDomainConfigActivity> config = configOf("mappe-sub.de");
		View view = page(config.get(), PortfolioDomainConfigMailFragment.class).getView();
		view.findViewById(R.id.btn_add).performClick();
		type(view, R.id.et_alias, "frueh");
		type(view, R.id.et_target, "frueh@beispiel.example");
		view.findViewById(R.id.btn_add).performClick();
		leave(config);

		config = configOf("mappe-sub.de");
		view = page(config.get(), PortfolioDomainConfigRedirectFragment.class).getView();
		view.findViewById(R.id.rb_header).performClick();
		type(view, R.id.et_redirectUrl, "frueh.example");
		view.findViewById(R.id.btn_save).performClick();
		leave(config);
		// The redirect answer still reached storage after its screen was gone; the selected domain
		// is the last one configured, mappe-sub.de.
		assertEquals(RedirectTyp.RedirectTypHeader, UserDomain.getUserDomainByDomainId(TempHandler.getSelectedDomain().domainid).redirecttyp);

		config = configOf("mappe-weiterleitung.de");
		view = page(config.get(), PortfolioDomainConfigMailFragment.class).getView();
		((CheckBox) view.findViewById(R.id.cb_catchall)).setChecked(true);
		type(view, R.id.et_catchall, "frueh@beispiel.example");
		view.findViewById(R.id.btn_savecatchall).performClick();
		leave(config);

		config = configOf("mappe-weiterleitung.de");
		view = page(config.get(), PortfolioDomainConfigSubdomainFragment.class).getView();
		((CheckBox) view.findViewById(R.id.cb_wildcard)).toggle();
		view.findViewById(R.id.btn_wildcardsave).performClick();
		leave(config);

		// the domain list of a user without domains
		StubServer.addUser("ohne-domains@registrar.example", PASSWORD, true, new JSONObject(StubServer.user(EMAIL).data.toString()));
		// The account added above, built from a copy of the seeded user's data, is logged in; its
		// domain list is built and closed at once while its request is still out.
		TestSupport.login("ohne-domains@registrar.example", PASSWORD, false, false);
		PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		shadowOf((ListView) portfolio.findViewById(R.id.lv_menu)).performItemClick(0);
		leave(Robolectric.buildActivity(PortfolioDomainListActivity.class, shadowOf(portfolio).getNextStartedActivity()).create().start().resume());
	}

	@Test
	public void restoreAnsweredNoAndCancelledAddRowGiveTheButtonsBack() throws Exception {
		// Another seeded account, whose muster-beispiel.de already has the subdomain shop.
		TestSupport.login("kunde@registrar.example", "geheim123", false, false);
		PortfolioDomainConfigActivity config = openConfig("muster-beispiel.de");
		View view = page(config, PortfolioDomainConfigRedirectFragment.class).getView();
		// After no is answered to the restore question, save and standard must both be enabled
		// again.
		restoreAnsweredNo(view);
		assertTrue(view.findViewById(R.id.btn_save).isEnabled());
		assertTrue(view.findViewById(R.id.btn_standard).isEnabled());

		view = page(config, PortfolioDomainConfigSubdomainFragment.class).getView();
		view.findViewById(R.id.btn_add).performClick();
		// Cancelling the add row leaves the existing subdomain listed.
		view.findViewById(R.id.btn_cancel).performClick();
		assertTrue(texts(view.findViewById(R.id.ll_subdomains)).contains("shop"));

		((ViewGroup) view.findViewById(R.id.ll_subdomains)).getChildAt(0).performClick();
		// The first row's settings must free the buttons after a declined restore as well.
		view.findViewById(R.id.btn_conf).performClick();
		restoreAnsweredNo(view);
		assertTrue(view.findViewById(R.id.btn_save).isEnabled());
		assertTrue(view.findViewById(R.id.btn_standard).isEnabled());
	}

	@Test
	public void newAliasAfterDeclinedChangeIsAddedBesideTheOld() throws Exception {
		View view = page(openConfig("mappe-sub.de"), PortfolioDomainConfigMailFragment.class).getView();
		view.findViewById(R.id.btn_add).performClick();
		type(view, R.id.et_alias, "erst");
		type(view, R.id.et_target, "erst@beispiel.example");
		view.findViewById(R.id.btn_add).performClick();
		TestSupport.awaitDialog(null);

		// The same alias with a new target asks about changing it; no keeps the form open, so it
		// can be renamed.
		view.findViewById(R.id.btn_add).performClick();
		type(view, R.id.et_alias, "erst");
		type(view, R.id.et_target, "zweit@beispiel.example");
		view.findViewById(R.id.btn_add).performClick();
		no();
		type(view, R.id.et_alias, "zweit");
		// Saved under the new alias zweit, so both aliases exist side by side.
		view.findViewById(R.id.btn_add).performClick();
		TestSupport.awaitDialog(null);
		String rows = texts(view.findViewById(R.id.ll_mails));
		assertTrue(rows, rows.contains("erst@beispiel.example"));
		assertTrue(rows, rows.contains("zweit@beispiel.example"));
	}

	/** Opens "my domains" (0) or the pre-orders (1) from the portfolio menu and waits for the list. */
	private static PortfolioDomainListActivity openList(PortfolioActivity portfolio, int position) throws Exception {
		shadowOf((ListView) portfolio.findViewById(R.id.lv_menu)).performItemClick(position);
		Intent started = shadowOf(portfolio).getNextStartedActivity();
		PortfolioDomainListActivity list = Robolectric.buildActivity(PortfolioDomainListActivity.class, started).setup().get();
		ListView domains = (ListView) list.findViewById(R.id.lv_domains);
		// The list view turns visible only once it is loaded, and that is what is waited for.
		TestSupport.idleUntil(() -> domains.getVisibility() == View.VISIBLE);
		return list;
	}

	private static List<String> names(PortfolioDomainListActivity list) {
		ListView domains = (ListView) list.findViewById(R.id.lv_domains);
		List<String> names = new ArrayList<String>();
		// A null adapter gives an empty list.
		for (int i = 0; domains.getAdapter() != null && i < domains.getAdapter().getCount(); i++)
			names.add(((UserDomain) domains.getAdapter().getItem(i)).domainname);
		return names;
	}

	private static PortfolioDomainOverviewActivity openDomain(PortfolioDomainListActivity list, String name) {
		// Clicks the row at the name's index in the current adapter; the overview is built from
		// the started intent.
		shadowOf((ListView) list.findViewById(R.id.lv_domains)).performItemClick(names(list).indexOf(name));
		Intent started = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(PortfolioDomainOverviewActivity.class, started).setup().get();
	}

	/** The domain's configuration, reached through the list and the overview's button. */
	private static PortfolioDomainConfigActivity openConfig(String name) throws Exception {
		return configOf(name).get();
	}

	/** The same, as the controller that can close it. */
	private static ActivityController<PortfolioDomainConfigActivity> configOf(String name) throws Exception {
		// Every call builds a new portfolio and list, so the returned screen shows fresh data.
		PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		PortfolioDomainOverviewActivity overview = openDomain(openList(portfolio, 0), name);
		overview.findViewById(R.id.btn_conf).performClick();
		Intent started = shadowOf(overview).getNextStartedActivity();
		// setup returns the controller, so callers take the activity with get or pass it to leave
		// for closing.
		return Robolectric.buildActivity(PortfolioDomainConfigActivity.class, started).setup();
	}

	/** Closes the screen at once and lets the requests it started answer. */
	private static void leave(ActivityController<?> screen) throws Exception {
		// The screen is destroyed first, and requestsDone then lets the outstanding requests
		// finish, so their answers meet a closed screen.
		screen.pause().stop().destroy();
		TestSupport.requestsDone();
	}

	/** Picks the header kind, asks for the restore and answers no. */
	private static void restoreAnsweredNo(View view) throws Exception {
		view.findViewById(R.id.rb_header).performClick();
		view.findViewById(R.id.btn_standard).performClick();
		// Declines the question, so the test can check what the buttons look like afterwards.
		no();
	}

	/** Shows the pager's page of the given fragment class. */
	private static <T extends Fragment> T page(FragmentActivity config, Class<T> type) throws Exception {
		ViewPager pager = (ViewPager) config.findViewById(R.id.pager);
		// Maps page classes to indices: redirect 0, mail 1, and any other class 2, which is the
		// subdomain page.
		int item = type == PortfolioDomainConfigRedirectFragment.class ? 0 : type == PortfolioDomainConfigMailFragment.class ? 1 : 2;
		pager.setCurrentItem(item, false);
		// Allows up to 200 idle rounds; a page that never resumes ends in an AssertionError.
		for (int i = 0; i < 200; i++) {
			TestSupport.idle();
			// the pager's adapter hands back the page it holds
			Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, item);
			// A fragment is returned only once it is resumed and has a view.
			if (fragment.isResumed() && fragment.getView() != null)
				return type.cast(fragment);
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	private static void saveRedirect(PortfolioDomainConfigRedirectFragment page, View view, String url) throws Exception {
		type(view, R.id.et_redirectUrl, url);
		view.findViewById(R.id.btn_save).performClick();
		// All redirect saves in these tests are on mappe-weiterleitung.de, so the expected dialog
		// uses that name.
		assertEquals(String.format(page.getString(R.string.redirect_save_success), "mappe-weiterleitung.de"), TestSupport.awaitDialog(null));
	}

	/** The user's domain as the list's reload from the server stores it. */
	private static UserDomain reload(String name) throws Exception {
		TestSupport.Recorder reload = new TestSupport.Recorder();
		// Names ending in .de are fetched and searched as TLD domains and all others as new-TLD
		// ones, so mappe-bindung.shop goes to DomainTypNTLD.
		CommunicationHandler.fetchGetUserDomains(reload, name.endsWith(".de") ? DomainTyp.DomainTypTLD : DomainTyp.DomainTypNTLD, null);
		// The fetch must answer with result code 1 before storage is searched.
		assertEquals(1, reload.await().resultCode());
		for (UserDomain domain : UserDomain.getUserDomainByDomainTyp(name.endsWith(".de") ? DomainTyp.DomainTypTLD : DomainTyp.DomainTypNTLD))
			if (name.equals(domain.domainname))
				return domain;
		// Fails when the name is not among the stored domains of that type.
		throw new AssertionError(name + " not reloaded");
	}

	private static void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	/** Answers the latest question with yes. */
	private static void yes() throws Exception {
		// Presses the positive button of the newest dialog, then idles so the work its handler
		// starts can finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	/** Answers the latest question with no. */
	private static void no() throws Exception {
		// Same as yes, with the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
	}
}
