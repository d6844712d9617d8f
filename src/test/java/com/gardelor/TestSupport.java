package com.gardelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardelor.debug.Debug;
import com.gardelor.debug.DebugEnv;
import com.gardelor.model.DBHandler;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.stub.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: the stand-in server, a first start of the app's database, and a callback
 * that records what CommunicationTask hands back on the main looper.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the stand-in (once per JVM) and gives the app a new process's state on the test's
	 * fresh files: no shared DBHandler or TempHandler, the LIVE environment, and a DBHandler built
	 * as the app builds it on start.
	 */
	public static DBHandler firstStart() throws Exception {
		StubServer.start();
		Debug.env = DebugEnv.ENV_LIVE;
		if (DBHandler.getSharedInstance() != null) {
			DBHandler.getSharedInstance().close();
		}
		clearStatic(DBHandler.class, "sharedInstance");
		clearStatic(TempHandler.class, "sharedInstance");
		return new DBHandler(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until the condition holds (at most 30 s). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("not within 30 s");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Records one answer; subclasses read the database inside dataAvailable to see what was synced
	 * before it.
	 */
	public static class Recorder implements IDataAvailable {
		public Communication identifier;
		public JSONObject data;
		public Exception error;
		public int disabled;
		public int enabled;

		@Override
		public void dataAvailable(Communication identifier, JSONObject result) {
			this.identifier = identifier;
			this.data = result;
		}

		@Override
		public void dataError(Exception e) {
			this.error = e;
		}

		@Override
		public void disableActions() {
			disabled++;
		}

		@Override
		public void enableActions() {
			enabled++;
		}

		/** Idles the main looper until the answer or the error has arrived (at most 30 s). */
		public Recorder await() throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			while (data == null && error == null) {
				if (System.currentTimeMillis() > end) {
					fail("no answer within 30 s");
				}
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return this;
		}

		/** The code the screens' isSuccessful reads: result.code. */
		public int resultCode() throws Exception {
			if (data == null) {
				throw new AssertionError("dataError instead of an answer", error);
			}
			return data.getJSONObject("result").getInt("code");
		}
	}

	/** The texts of a view and its children, each followed by a space. */
	public static String texts(android.view.View view) {
		if (view instanceof android.widget.TextView) {
			return ((android.widget.TextView) view).getText() + " ";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** Logs in through the app's login screen, with the master password switched on or off. */
	public static void login(String email, String password, boolean masterPassword) throws Exception {
		android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), com.gardelor.view.activity.LoginActivity.class);
		android.app.Activity login = org.robolectric.Robolectric.buildActivity(com.gardelor.view.activity.LoginActivity.class,
				intent.putExtra("k_backToDashboard", false)).setup().get();
		((android.widget.EditText) login.findViewById(com.gardelor.R.id.et_email)).setText(email);
		((android.widget.EditText) login.findViewById(com.gardelor.R.id.et_password)).setText(password);
		((android.widget.CheckBox) login.findViewById(com.gardelor.R.id.cb_masterpw)).setChecked(masterPassword);
		login.findViewById(com.gardelor.R.id.btn_login).performClick();
		idleUntil(() -> Boolean.TRUE.equals(com.gardelor.model.data.AppState.getAppState().loginAsUser));
	}
}
