/*
 * Covers login, registration and the forgotten-password flow against the stub server, which mails
 * passwords and verification links that the tests read back through StubServer.mailed. A process
 * restart is imitated by running the first-start setup again and building the dashboard, which
 * shows what survives depending on the save-login option.
 */
package com.gardelor.view.fragment;

import static com.gardelor.TestSupport.awaitDialog;
import static com.gardelor.TestSupport.idleUntil;
import static com.gardelor.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.TestSupport.Recorder;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.Degree;
import com.gardelor.stub.StubServer;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.HomeActivity;
import com.gardelor.view.activity.PasswordForgetActivity;
import com.gardelor.view.activity.RegisterActivity;
import com.gardelor.view.activity.settings.SettingsActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J7 login and logout, J8 register with verification, J9 password forgotten; the static helpers
 * serve the my-data tests as well.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
		// the country list, as the start loads it
		Recorder countries = new Recorder();
		CommunicationHandler.fetchGetApplicationData(countries);
		countries.await();
	}

	@Test
	public void loginKeepsOptionsWrongPasswordFailsLogoutFromSettings() throws Exception {
		// login returns the text of the resulting message, so each outcome is compared with its
		// string resource; a wrong password gives error 101 and the user stays logged out.
		assertEquals(text(R.string.error_101), login("kunde@registrar.example", "falsch", false, false));
		assertFalse(AppState.getAppState().loginAsUser);

		assertEquals(text(R.string.login_success), login("kunde@registrar.example", "geheim123", false, true));
		AppState state = AppState.getAppState();
		assertTrue(state.loginAsUser);
		assertFalse(state.saveLogin);
		assertFalse(state.masterpasswordDisable);
		// The state holds the password in the form Util.encrypt produces, and the user's last name
		// comes from the server.
		assertEquals(Util.encrypt("geheim123"), state.password);
		assertEquals("Muster", UserData.getUserData().lastname);

		// without "save login" the next process starts logged out
		newProcessStart();
		assertFalse(AppState.getAppState().loginAsUser);

		assertEquals(text(R.string.login_success), login("kunde@registrar.example", "geheim123", true, false));
		assertTrue(AppState.getAppState().masterpasswordDisable);
		// The user data is deleted first to show that the next start loads it again from the saved
		// login.
		UserData.getUserData().delete();
		newProcessStart();
		// With save login on, the restarted process starts logged in.
		assertTrue(AppState.getAppState().loginAsUser);
		// the start loads the saved login's user data
		idleUntil(() -> UserData.getUserData().lastname != null);
		assertEquals("Muster", UserData.getUserData().lastname);

		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_logout).getVisibility());
		settings.findViewById(R.id.btn_logout).performClick();
		assertFalse(AppState.getAppState().loginAsUser);
		assertNull(UserData.getUserData().lastname);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void registerMailsPasswordAndLinkAfterWhichTheAccountLogsIn() throws Exception {
		String email = "register@j8.example";
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((Spinner) register.findViewById(R.id.sp_degree)).setSelection(1);
		// Degree spinner position 1 ends up as DegreeFemale in the account, as checked at the end.
		type(register, R.id.et_email, email);
		type(register, R.id.et_firstname, "Erika");
		type(register, R.id.et_lastname, "Beispiel");
		type(register, R.id.et_street, "Ring 3");
		type(register, R.id.et_zip, "1010");
		type(register, R.id.et_city, "Wien");
		type(register, R.id.et_phone, "01 234");
		Spinner country = (Spinner) register.findViewById(R.id.sp_country);
		// Position 1 of the country list is Österreich, which the account stores as AT.
		country.setSelection(1);
		assertEquals("Österreich", country.getSelectedItem());
		((CheckBox) register.findViewById(R.id.cb_accept)).setChecked(true);
		register.findViewById(R.id.btn_register).performClick();
		// The dialog must show the success message with the email address filled in.
		assertEquals(String.format(text(R.string.reg_okay), email), awaitDialog(null));

		// StubServer.mailed reads a mailed value for the address by its label, here the password
		// and below the verification link.
		String password = StubServer.mailed(email, "Passwort");
		// Before the link is opened, the login asks for email verification.
		assertEquals(text(R.string.verify_email), login(email, password, false, false));
		HttpURLConnection link = (HttpURLConnection) new URL(StubServer.mailed(email, "Link")).openConnection();
		// Opening the mailed link verifies the account, after which the same password logs in.
		assertEquals(200, link.getResponseCode());
		assertEquals(text(R.string.login_success), login(email, password, false, false));
		UserData user = UserData.getUserData();
		assertEquals("AT", user.country);
		assertEquals(Degree.DegreeFemale, user.degree);
		assertEquals("Beispiel", user.lastname);
	}

	@Test
	public void forgottenPasswordIsReplacedByAMailedOne() throws Exception {
		String email = "forgot@j9.example";
		// A verified account of its own, so that the reset can be checked against its first
		// password.
		String old = newAccount(email);
		Activity forget = Robolectric.buildActivity(PasswordForgetActivity.class).setup().get();
		type(forget, R.id.et_email, email);
		forget.findViewById(R.id.btn_pw_forget).performClick();
		assertEquals(String.format(text(R.string.success_reset_pw), email), awaitDialog(null));

		String mailed = StubServer.mailed(email, "Passwort");
		assertFalse(mailed.equals(old));
		assertEquals(text(R.string.error_101), login(email, old, false, false));
		assertEquals(text(R.string.login_success), login(email, mailed, false, false));

		// the screen left before the answer arrives
		ActivityController<PasswordForgetActivity> left = Robolectric.buildActivity(PasswordForgetActivity.class).setup();
		type(left.get(), R.id.et_email, email);
		View send = left.get().findViewById(R.id.btn_pw_forget);
		send.performClick();
		// The activity is destroyed while the request is out; once the button is enabled again,
		// another new password must have been mailed.
		left.pause().stop().destroy();
		idleUntil(send::isEnabled);
		assertFalse(mailed.equals(StubServer.mailed(email, "Passwort")));
	}

	/** A new process's start (its message of the day already seen). */
	private static void newProcessStart() throws Exception {
		// Sets the app up again as a fresh start would, marks the welcome message as seen and
		// builds the dashboard so that its start requests run.
		TestSupport.firstStart();
		TempHandler.setMessageOfTheDayShown(true);
		Robolectric.buildActivity(HomeActivity.class).setup();
		// the start's requests save the app state too, so the test goes on once they are done
		TestSupport.requestsDone();
	}

	/** A registered and verified account of its own (country DE); returns its mailed password. */
	public static String newAccount(String email) throws Exception {
		// Registers through the handler, expecting result code 1, then opens the mailed
		// verification link and returns the mailed password.
		Recorder register = new Recorder();
		CommunicationHandler.fetchRegister(register, email, "", Degree.DegreeMale, "", "Tom", "Probe", "Allee 5",
				"50667", "Köln", "DE", "0221 1");
		assertEquals(1, register.await().resultCode());
		HttpURLConnection link = (HttpURLConnection) new URL(StubServer.mailed(email, "Link")).openConnection();
		assertEquals(200, link.getResponseCode());
		return StubServer.mailed(email, "Passwort");
	}

	/**
	 * Sets the text of the EditText with the given id; a missing view or one of another type
	 * throws.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Resolves a string resource through the Robolectric application, so the assertions compare
	 * against the app's own texts.
	 */
	public static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

}
