package com.gardelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared by the tests: the stand-in server, a first start of the app's database, a callback
 * that records what CommunicationTask hands back on the main looper, the login screen and the
 * dialogs (messages, master password).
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
		// Reset, because a test may leave ENV_FAKE set, as
		// errorsReachTheCallbackAndReenableActions does.
		Debug.env = DebugEnv.ENV_LIVE;
		if (DBHandler.getSharedInstance() != null) {
			// Closed before its reference is dropped, so the old database connection does not
			// outlive the test.
			DBHandler.getSharedInstance().close();
		}
		// Cleared by reflection so the next access builds fresh handlers. The names must match the
		// private fields, or getDeclaredField throws.
		clearStatic(DBHandler.class, "sharedInstance");
		clearStatic(TempHandler.class, "sharedInstance");
		// Building the DBHandler does the app's first-start work; DBHandlerTest checks what it
		// leaves behind.
		return new DBHandler(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until the condition holds (at most 30 s). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before each idle, so one already true returns without idling.
		// fail throws, which ends the loop.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("not within 30 s");
			}
			idle();
		}
	}

	/** Idles until every request sent so far has been answered and its answer handled. */
	public static void requestsDone() throws Exception {
		// The executor CommunicationHandler sends its requests on. The cast fails if it is not a
		// ThreadPoolExecutor.
		java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) com.gardelor.model.api.CommunicationHandler.THREAD_POOL_EXECUTOR;
		// The first idle starts requests queued by pending callbacks. The last one runs the
		// callbacks of answers that just completed.
		idle();
		// ThreadPoolExecutor's counts are approximate; equal counts mean nothing is queued or
		// running at that moment.
		idleUntil(() -> requests.getTaskCount() == requests.getCompletedTaskCount());
		idle();
	}

	/** Lets the stand-in's answers arrive and runs what the main looper holds. */
	public static void idle() throws InterruptedException {
		// Idling runs only what is already posted; the 10 ms sleep gives the request threads time
		// to post.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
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
		/**
		 * Each field keeps only the last call, so one Recorder serves one request.
		 */
		public Communication identifier;
		public JSONObject data;
		public Exception error;
		/**
		 * Counted so a test can check actions were disabled and re-enabled exactly once per
		 * request.
		 */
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
		public Recorder await() throws Exception {
			// Returns on either outcome; callers tell them apart by data or error.
			idleUntil(() -> data != null || error != null);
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
		// Unlike printTexts in AppStart, hidden views are included.
		if (view instanceof android.widget.TextView) {
			return ((android.widget.TextView) view).getText() + " ";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/**
	 * Logs in through the app's login screen with its two options and returns the dialog's message
	 * (after pressing its button).
	 */
	public static String login(String email, String password, boolean saveLogin, boolean masterPassword) throws Exception {
		android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), com.gardelor.view.activity.LoginActivity.class);
		android.app.Activity login = org.robolectric.Robolectric.buildActivity(com.gardelor.view.activity.LoginActivity.class,
				intent.putExtra("k_backToDashboard", false)).setup().get();
		((android.widget.EditText) login.findViewById(com.gardelor.R.id.et_email)).setText(email);
		((android.widget.EditText) login.findViewById(com.gardelor.R.id.et_password)).setText(password);
		((android.widget.CheckBox) login.findViewById(com.gardelor.R.id.cb_savelogin)).setChecked(saveLogin);
		((android.widget.CheckBox) login.findViewById(com.gardelor.R.id.cb_masterpw)).setChecked(masterPassword);
		login.findViewById(com.gardelor.R.id.btn_login).performClick();
		// Waits for the login's result dialog, closes it and returns its message.
		return awaitDialog(null);
	}

	/**
	 * Waits for a new dialog; a message dialog is closed with its button and its message returned.
	 * With a title given, waits for that dialog (the master password) and leaves it open.
	 */
	public static String awaitDialog(String title) throws Exception {
		idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A missing title becomes "null" through String.valueOf and so never matches a given
			// title.
			return dialog != null && dialog.isShowing() && (title == null || title.equals(String.valueOf(shadowOf(dialog).getTitle())));
		});
		// The master password dialog is left open for masterPassword to fill in.
		if (title != null) {
			return title;
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(shadowOf(dialog).getMessage());
		// Closed with the negative button, where the app's message dialogs put their okay button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return message;
	}

	/** Answers the master password dialog with the password. */
	public static void masterPassword(String password) throws Exception {
		awaitDialog(RuntimeEnvironment.getApplication().getString(com.gardelor.R.string.masterpassword));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.TextView) shadowOf(dialog).getView()).setText(password);
		// The outcome of the check runs during the following idle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
