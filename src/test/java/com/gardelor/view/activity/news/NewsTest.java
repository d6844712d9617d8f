/*
 * Tests the news screens against three news from the stub server. The list opens a detail, which
 * marks the item read and lowers the dashboard badge by one. The detail's menu shares the item and
 * offers a web link only when the item has one. A second test opens the detail by title, as a push
 * would, before any news are stored, so the detail fetches them itself.
 */
package com.gardelor.view.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.News;
import com.gardelor.view.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J25: news list, a news item's detail (read state, badge), its share and web link menu.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
	}

	@Test
	public void listOpensDetailWhichIsReadAndShared() throws Exception {
		// News are fetched up front so that the list activity finds them when it is built.
		loadNews();
		NewsActivity list = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_news);
		assertEquals(3, lv.getAdapter().getCount());
		int unread = News.getUnreadNews().size();
		assertEquals("Wartungsarbeiten", News.getNews().get(0).title); // newest first

		// the oldest item has a web link
		shadowOf(lv).performItemClick(2);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Neue Endung .berlin", ((TextView) detail.findViewById(R.id.tv_news_title)).getText().toString());
		// Opening a detail marks that item read, so one fewer news is unread, and a new dashboard
		// shows the badge for the lower count.
		assertEquals(unread - 1, News.getUnreadNews().size());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(R.drawable.class.getField("new_" + (unread - 1)).getInt(null),
				shadowOf(((ImageView) home.findViewById(R.id.iv_news_badge)).getDrawable()).getCreatedFromResId());

		MenuBuilder menu = new MenuBuilder(detail);
		detail.onCreateOptionsMenu(menu);
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_share));
		// The share action wraps its ACTION_SEND intent in EXTRA_INTENT, and the inner intent
		// carries the title as its subject.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Neue Endung .berlin", share.getStringExtra(Intent.EXTRA_SUBJECT));
		detail.onOptionsItemSelected(menu.findItem(R.id.menu_weblink));
		// The web link action also wraps its intent, and the inner intent's data is the item's
		// URL.
		Intent web = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://www.registrar.example/news/berlin", web.getDataString());

		// an item without a web link offers none
		shadowOf(lv).performItemClick(1);
		detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		menu = new MenuBuilder(detail);
		detail.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.menu_weblink));
	}

	@Test
	public void byTitleTheDetailFetchesTheNewsAndAnUnknownTitleStaysLoading() throws Exception {
		// as a push opens it, before any news are loaded
		Intent intent = new Intent().putExtra(NewsDetailActivity.k_newstitle, "Unbekannt");
		NewsDetailActivity unknown = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		// Idles until the news that the detail requested have been stored.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return News.getNews().size() > 0;
			}
		});
		loadNews();
		// No news has this title, so the progress bar stays visible even after the news are loaded
		// again.
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.pb_progess).getVisibility());
		// Loading twice still leaves three news, so a repeated fetch adds no duplicates.
		assertEquals(3, News.getNews().size());

		intent = new Intent().putExtra(NewsDetailActivity.k_newstitle, "Neue Endung .berlin");
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_news_title).getVisibility());
		MenuBuilder menu = new MenuBuilder(detail);
		detail.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_weblink));
	}

	/**
	 * Fetches the news through the communication handler and blocks until the recorder has the
	 * answer.
	 */
	private static void loadNews() throws Exception {
		TestSupport.Recorder news = new TestSupport.Recorder();
		CommunicationHandler.fetchGetNews(news);
		news.await();
	}
}
