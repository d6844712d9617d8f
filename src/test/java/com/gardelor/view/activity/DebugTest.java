/*
 * Checks that picking the second entry of the debug screen switches the server environment to DEV,
 * logs the user out and closes the screen. It then checks that a following user-data request
 * answers with result code 100, uses a plain http server URL and gets a session other than the
 * live one. The static debug flag is set before each test and cleared after it.
 */
package com.gardelor.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.debug.Debug;
import com.gardelor.debug.DebugEnv;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: the debug screen switches the server environment, which logs out; the next calls go to
 * that environment's server (DEV: plain http), which knows nothing of the old session.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
		Debug.isDebug = true;
	}

	@After
	public void noDebug() {
		// The flag is static, so it is cleared after each test to keep later tests in the same
		// process out of debug mode.
		Debug.isDebug = false;
	}

	@Test
	public void switchingToDevLogsOutAndTalksToDev() throws Exception {
		TestSupport.login("kunde@registrar.example", "geheim123", false, false);
		// Kept to compare with the session that the DEV server hands out at the end.
		String liveSession = AppState.getAppState().sessionId;

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View debug = home.findViewById(R.id.btn_debug);
		assertEquals(View.VISIBLE, debug.getVisibility());
		debug.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		DebugActivity screen = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
		// Menu position 1 selects DEV; the asserts that follow check the environment, the logout
		// and that the screen is finishing.
		shadowOf((ListView) screen.findViewById(R.id.lv_menu)).performItemClick(1);
		assertEquals(DebugEnv.ENV_DEV, Debug.env);
		assertFalse(AppState.getAppState().loginAsUser);
		assertTrue(screen.isFinishing());

		// DEV's server (http) gives a new session that is not logged in
		TestSupport.Recorder user = new TestSupport.Recorder();
		CommunicationHandler.fetchGetUserData(user);
		// Code 100 goes with the new session that is not logged in, where the other tests expect 1
		// for a successful call.
		assertEquals(100, user.await().resultCode());
		assertTrue(Debug.getServerURL().startsWith("http://app-dev."));
		assertFalse(liveSession.equals(AppState.getAppState().sessionId));
	}
}
