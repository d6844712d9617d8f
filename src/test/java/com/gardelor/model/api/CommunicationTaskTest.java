/*
 * Sends requests through CommunicationHandler against the stub server after a fresh first start.
 * It checks the model rules the app relies on: session reuse and renewal, answers stored before
 * the callback runs, TLD entries merged by name, and how errors and the disable and enable calls
 * reach the callback. Each test uses Recorder callbacks and await, which idles the main looper
 * until an answer or an error arrives. Some recorders are subclassed to read the database inside
 * dataAvailable, since the order of storing and calling back is what they test.
 */
package com.gardelor.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardelor.TestSupport;
import com.gardelor.TestSupport.Recorder;
import com.gardelor.debug.Debug;
import com.gardelor.debug.DebugEnv;
import com.gardelor.model.DBHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.News;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.TLDCategoryID;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the model layer rests on, through CommunicationHandler as the app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTaskTest {

	@Before
	public void start() throws Exception {
		// Every test starts with a fresh database, cleared handlers and the LIVE environment, so
		// the switch to FAKE in one test does not leak into the next.
		TestSupport.firstStart();
	}

	@Test
	public void sessionIsFetchedOnceAndSentAlong() throws Exception {
		Recorder login = new Recorder();
		CommunicationHandler.fetchLogin(login, "kunde@registrar.example", "geheim123");
		assertEquals(1, login.await().resultCode());
		// The login stores its session id in AppState; the later requests in this test check that
		// it is reused.
		String session = AppState.getAppState().sessionId;
		assertNotNull(session);
		assertEquals("Muster", UserData.getUserData().lastname);

		// only the logged-in session knows the user
		Recorder userData = new Recorder();
		CommunicationHandler.fetchGetUserData(userData);
		assertEquals(1, userData.await().resultCode());
		// The id is unchanged after fetchGetUserData, so the stored session was sent rather than a
		// new one fetched.
		assertEquals(session, AppState.getAppState().sessionId);

		// an expired session is replaced and the request sent again
		AppState state = AppState.getAppState();
		// A session id the stub does not know; the news request must still succeed and leave a
		// different id, which shows the retry.
		state.sessionId = "expired";
		state.save();
		Recorder news = new Recorder();
		CommunicationHandler.fetchGetNews(news);
		assertEquals(1, news.await().resultCode());
		assertFalse("expired".equals(AppState.getAppState().sessionId));
	}

	@Test
	public void answersAreSyncedBeforeDataAvailable() throws Exception {
		final List<News> news = new ArrayList<News>();
		Recorder newsCall = new Recorder() {
			@Override
			public void dataAvailable(Communication identifier, JSONObject result) {
				try {
					// Reading here, before super records the answer, shows the news rows were
					// already stored when dataAvailable ran.
					news.addAll(News.getNews());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				super.dataAvailable(identifier, result);
			}
		};
		CommunicationHandler.fetchGetNews(newsCall);
		assertEquals(Communication.FETCH_NEWS, newsCall.await().identifier);
		assertEquals(3, news.size());
		assertEquals("Wartungsarbeiten", news.get(0).title);
		// The refresh time is set as part of the same sync.
		assertNotNull(AppState.getAppState().lastNewsRefresh);

		final List<String> eu = new ArrayList<String>();
		final List<String> euFirstLevel = new ArrayList<String>();
		final List<String> top20 = new ArrayList<String>();
		Recorder tldCall = new Recorder() {
			@Override
			public void dataAvailable(Communication identifier, JSONObject result) {
				try {
					// With true the category includes second-level names such as co.uk; with false
					// only first-level ones, as the asserts below show.
					for (TLD tld : TLDCategory.getTLDsByCategory(TLDCategoryID.EU, true)) eu.add(tld.name);
					for (TLD tld : TLDCategory.getTLDsByCategory(TLDCategoryID.EU, false)) euFirstLevel.add(tld.name);
					for (TLD tld : TLDCategory.getTLDsByCategory(TLDCategoryID.TOP20, true)) top20.add(tld.name);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				super.dataAvailable(identifier, result);
			}
		};
		CommunicationHandler.fetchGetTLDsInCategories(tldCall);
		tldCall.await();
		assertNull(tldCall.error);
		// Ten EU entries including co.uk, which the first-level query leaves out.
		assertEquals(10, eu.size());
		assertTrue(eu.contains("co.uk"));
		assertFalse(euFirstLevel.contains("co.uk"));
		// TOP20 keeps the server's order, the others are sorted
		assertEquals("de", top20.get(0));
		assertEquals("at", eu.get(0));
		assertEquals("Deutschland", TLD.getTLDByName("de").tldDescription);
	}

	@Test
	public void tldEntriesOfOneNameShareOneRowWithItsChildren() throws Exception {
		TLD.getTLDs();
		TLD named = TLD.syncTLD(new JSONObject().put("name", "probe").put("description", "Probe"));
		// An entry keyed by tld with a price joins the row made by the entry keyed by name, so
		// both calls return the same id.
		assertEquals(named.id, TLD.syncTLD(new JSONObject().put("tld", "probe").put("price", 9.5)).id);

		// a detail entry for a TLD not known yet gives a named row that holds its services and second levels
		TLD.syncTLD(new JSONObject().put("tld", "neu").put("price", 1.0)
				.put("services", new JSONArray().put(new JSONObject().put("name", "DNSSEC").put("status", 1)))
				.put("secondlevel", new JSONArray().put(new JSONObject().put("tld", "co.neu").put("price", 2.0))));
		// One row named neu must exist, holding the service and second level from the nested
		// arrays.
		TLD neu = DBHandler.getSharedInstance().getTLDDao().queryForEq("name", "neu").get(0);
		assertEquals("DNSSEC", neu.services.iterator().next().name);
		assertEquals("co.neu", neu.secondLevels.iterator().next().name);
	}

	@Test
	public void errorsReachTheCallbackAndReenableActions() throws Exception {
		// a server error code goes to dataAvailable, so the screen shows error_<code>
		Recorder wrong = new Recorder();
		CommunicationHandler.fetchLogin(wrong, "kunde@registrar.example", "falsch");
		// A wrong password comes back as code 101 in dataAvailable, not as dataError.
		assertEquals(101, wrong.await().resultCode());
		// The request calls disableActions once and enableActions once, even when the server
		// refuses it.
		assertEquals(1, wrong.disabled);
		assertEquals(1, wrong.enabled);

		// Under FAKE the request ends in dataError with no data, and enableActions still runs
		// once.
		Debug.env = DebugEnv.ENV_FAKE;
		Recorder fake = new Recorder();
		CommunicationHandler.fetchGetNews(fake);
		assertNotNull(fake.await().error);
		assertNull(fake.data);
		assertEquals(1, fake.enabled);
	}
}
