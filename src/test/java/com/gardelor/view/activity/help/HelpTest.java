/*
 * Walks the help menu under Robolectric. Item 0 opens the FAQ tree loaded from the server: a
 * category opens another FAQ screen with its children, and an answer opens a detail screen whose
 * web view shows the answer and routes its links. Item 1 opens the imprint and item 2 the terms,
 * whose send action is checked. Each screen is built from the intent that its predecessor started,
 * taken from the shadow's queue of started activities.
 */
package com.gardelor.view.activity.help;

import static com.gardelor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.view.activity.WEBActivity;
import com.gardelor.view.fragment.help.FAQFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J26: help menu, FAQ tree from the server, its search, an answer and its links, imprint, terms
 * and their send menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
	}

	@Test
	public void faqTreeSearchAndAnswer() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		shadowOf((ListView) help.findViewById(R.id.lv_menu)).performItemClick(0);
		FAQActivity top = Robolectric.buildActivity(FAQActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		final ListView topList = (ListView) top.findViewById(R.id.faq_list);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The top level is ready once the server's two top-level entries are listed.
				return topList.getAdapter().getCount() == 2;
			}
		});

		// a category opens its children, an answer its detail
		shadowOf(topList).performItemClick(0);
		FAQActivity domains = Robolectric.buildActivity(FAQActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
		assertEquals("Domains", text(domains, R.id.faq_title));
		ListView children = (ListView) domains.findViewById(R.id.faq_list);
		assertEquals(2, children.getAdapter().getCount());
		shadowOf(children).performItemClick(0);
		FAQDetailActivity answer = Robolectric.buildActivity(FAQDetailActivity.class, shadowOf(domains).getNextStartedActivity()).setup().get();
		assertEquals("Wie bestelle ich eine Domain?", text(answer, R.id.faq_title));
		WebView web = (WebView) answer.findViewById(R.id.faq_detail);
		// The answer is loaded as HTML through loadDataWithBaseURL, so its body is checked through
		// the data the shadow recorded.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Warenkorb"));

		// a link to another answer opens it in the app; one to an unknown answer goes outside
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.registrar.example/faq/antwort.html?id=12");
		// In the in-app case, the id from the link's query, 12, travels as the FAQ id extra; the
		// id 99 case instead gets a plain view intent.
		assertEquals("12", shadowOf(answer).getNextStartedActivity().getStringExtra(FAQFragment.k_faqid));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.registrar.example/faq/antwort.html?id=99");
		assertEquals(Intent.ACTION_VIEW, shadowOf(answer).getNextStartedActivity().getAction());

		((EditText) top.findViewById(R.id.et_searchkey)).setText("Umzug");
		// The search runs from the top-level screen and opens a new FAQ screen listing the single
		// answer found for Umzug.
		top.findViewById(R.id.btn_search).performClick();
		FAQActivity found = Robolectric.buildActivity(FAQActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
		ListView results = (ListView) found.findViewById(R.id.faq_list);
		assertEquals(1, results.getAdapter().getCount());
	}

	@Test
	public void imprintAndTermsShownAndSent() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView menu = (ListView) help.findViewById(R.id.lv_menu);
		// Menu position 1 is the imprint, whose web view must contain the app's own impressum
		// string resource.
		shadowOf(menu).performItemClick(1);
		ImpressumActivity imprint = Robolectric.buildActivity(ImpressumActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf((WebView) imprint.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data
				.contains(help.getString(R.string.impressum_text)));

		// Position 2 opens the terms in the general web activity.
		shadowOf(menu).performItemClick(2);
		WEBActivity terms = Robolectric.buildActivity(WEBActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("Allgemeine Geschäftsbedingungen"));
		MenuBuilder options = new MenuBuilder(terms);
		terms.onCreateOptionsMenu(options);
		terms.onOptionsItemSelected(options.findItem(R.id.menu_send));
		// The started intent wraps the send intent in EXTRA_INTENT, as Intent.createChooser does,
		// and that inner intent carries the subject and the text.
		Intent send = shadowOf(terms).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(help.getString(R.string.agb), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).length() > 0);
	}

	/**
	 * Returns the text shown by the TextView with the given id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
