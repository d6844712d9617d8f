/*
 * Checks a first start through TestSupport.firstStart: the database file exists, preferences
 * record the init flag and version 27, and the tables can be read and written through the DAOs.
 */
package com.gardelor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardelor.TestSupport;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	@Test
	public void firstStartCopiesTheAssetDatabase() throws Exception {
		DBHandler handler = TestSupport.firstStart();

		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context.getDatabasePath("gardelor").exists());
		SharedPreferences prefs = context.getSharedPreferences("gardelor_prefs", 0);
		assertTrue(prefs.getBoolean("hasDBInit", false));
		assertEquals(27, prefs.getInt("DBVersion", 0));
		// the asset's tables are seen through the open helper, beside the two created in code
		AppState.getAppState().save();
		assertEquals(1, handler.getAppStateDao().countOf());
		assertEquals(0, News.getNews().size());
		assertEquals(0, handler.getCardDao().countOf());
	}
}
