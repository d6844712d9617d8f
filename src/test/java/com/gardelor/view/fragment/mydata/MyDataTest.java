/*
 * Robolectric tests of the account data screens: contact data, e-mail, additional data, password
 * and payment. Most tests create an account of their own with loggedIn and open a screen. They
 * press its edit button once to unlock the rows, type, press it again to save, answer the master
 * password and read the result dialog. Several then fetch the user data from the server, so the
 * change is shown to be stored there and not only on screen. Shown values are checked through
 * rowTexts, which frames each visible text with bars so that a check matches whole texts only. The
 * payment tests also switch static state shared by all tests, such as card acceptance, the SEPA
 * feature and the debug environment.
 */
package com.gardelor.view.fragment.mydata;

import static com.gardelor.TestSupport.awaitDialog;
import static com.gardelor.TestSupport.idle;
import static com.gardelor.TestSupport.login;
import static com.gardelor.TestSupport.masterPassword;
import static com.gardelor.view.fragment.AccountTest.newAccount;
import static com.gardelor.view.fragment.AccountTest.text;
import static com.gardelor.view.fragment.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.TestSupport.Recorder;
import com.gardelor.debug.Debug;
import com.gardelor.debug.DebugEnv;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.data.AppFeature;
import com.gardelor.model.data.AppFeatureName;
import com.gardelor.model.data.UserData;
import com.gardelor.model.enums.CCTyp;
import com.gardelor.model.enums.PaymentActiveTyp;
import com.gardelor.stub.PaymentArea;
import com.gardelor.view.activity.mydata.AddonActivity;
import com.gardelor.view.activity.mydata.ChangePasswordActivity;
import com.gardelor.view.activity.mydata.ContactActivity;
import com.gardelor.view.activity.mydata.EMailActivity;
import com.gardelor.view.activity.mydata.MyDataActivity;
import com.gardelor.view.activity.mydata.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J10 my data, J11 change e-mail, J12 additional data, J13 change password, J14 payment data,
 * and the harmless input mistakes the screens check themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
		// Every test needs the application data stored before a screen is built, so setup waits
		// for the answer.
		Recorder countries = new Recorder();
		CommunicationHandler.fetchGetApplicationData(countries);
		countries.await();
	}

	@Test
	public void menuOpensContactDataAsTheServerHoldsThem() throws Exception {
		login("kunde@registrar.example", "geheim123", false, false);
		Activity menu = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.lv_menu);
		// The menu has six entries; position 1 opens the contact data.
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(list, 1, 1);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());

		// The contact screen is built from the intent the menu itself started and shows the seeded
		// customer as the server returns it.
		String rows = rowTexts(Robolectric.buildActivity(ContactActivity.class, next).setup().get());
		for (String shown : new String[]{"Max", "Muster", "Hauptstraße 1", "10115", "Berlin", "Deutschland", "030 123456"}) {
			// Framing each expected value with bars, as in "|Berlin|", matches only a row whose
			// whole text is Berlin.
			assertTrue(shown + " in " + rows, rows.contains("|" + shown + "|"));
		}
	}

	@Test
	public void contactDataAreEditedAndSaved() throws Exception {
		// loggedIn returns the new account's password, which the master password prompt needs
		// again.
		String password = loggedIn("contact@j10.example");
		Activity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// The first press unlocks the rows and the second saves them.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_edit).getVisibility());
		screen.findViewById(R.id.btn_edit).performClick();
		edit(screen, R.string.reg_street, "Neue Straße 2");
		edit(screen, R.string.reg_fax, "030 99");
		screen.findViewById(R.id.btn_edit).performClick();
		// The save waits for the master password; only then do the request and the success dialog
		// follow.
		masterPassword(password);
		assertEquals(text(R.string.successful_message), awaitDialog(null));
		// The same screen shows the new street after saving, without being rebuilt.
		assertTrue(rowTexts(screen).contains("|Neue Straße 2|"));

		Recorder user = new Recorder();
		CommunicationHandler.fetchGetUserData(user);
		// The fax is read back from the server's user data, so the save is shown to have reached
		// it.
		assertEquals("030 99", user.await().data.getJSONObject("result").getJSONObject("user").getString("fax"));
	}

	@Test
	public void newEMailWaitsForConfirmationAndShowsAsPending() throws Exception {
		String password = loggedIn("mail@j11.example");
		Activity screen = Robolectric.buildActivity(EMailActivity.class).setup().get();
		screen.findViewById(R.id.btn_edit).performClick();
		edit(screen, R.string.reg_email, "neu@j11.example");
		screen.findViewById(R.id.btn_edit).performClick();
		masterPassword(password);
		assertEquals(text(R.string.successful_message_email), awaitDialog(null));
		// The new address is not active yet: it appears right after the in-validation label, and
		// the server keeps it under email_in_validation.
		assertTrue(rowTexts(screen).contains("|" + text(R.string.reg_email_in_validation) + "|neu@j11.example|"));

		Recorder user = new Recorder();
		CommunicationHandler.fetchGetUserData(user);
		assertEquals("neu@j11.example", user.await().data.getJSONObject("result").getJSONObject("user").getString("email_in_validation"));
	}

	@Test
	public void additionalDataAreSavedAndShownAgain() throws Exception {
		String password = loggedIn("addon@j12.example");
		Activity screen = Robolectric.buildActivity(AddonActivity.class).setup().get();
		screen.findViewById(R.id.btn_edit).performClick();
		edit(screen, R.string.identity_card, "L01X00T47");
		edit(screen, R.string.handelsreg, "HRB 1234");
		edit(screen, R.string.ust_id, "DE123456789");
		edit(screen, R.string.icm_number, "ICM-7");
		// Sets the birthday through the row's date listener; Android date callbacks count months
		// from 0, so month 11 is December and the screen later shows 24.12.1980.
		row(screen, R.string.birthday).onDateSet(null, 1980, 11, 24);
		screen.findViewById(R.id.btn_edit).performClick();
		masterPassword(password);
		assertEquals(text(R.string.successful_message), awaitDialog(null));

		// what the server holds comes back with the next user data
		UserData.getUserData().delete();
		// With the local user data deleted, this fetch is the only source, so the rebuilt screen
		// can show only what the server holds.
		Recorder user = new Recorder();
		CommunicationHandler.fetchGetUserData(user);
		assertEquals(1, user.await().resultCode());
		// A fresh screen reads the reloaded data.
		String rows = rowTexts(Robolectric.buildActivity(AddonActivity.class).setup().get());
		for (String shown : new String[]{"L01X00T47", "24.12.1980", "HRB 1234", "DE123456789", "ICM-7"}) {
			assertTrue(shown + " in " + rows, rows.contains("|" + shown + "|"));
		}
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
		String password = loggedIn("password@j13.example");
		Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// A wrong old password ends in error_105 and changes nothing; the same screen then
		// succeeds with the right one.
		changePassword(screen, "falsch1", "neues-passwort", "neues-passwort");
		assertEquals(text(R.string.error_105), awaitDialog(null));
		changePassword(screen, password, "neues-passwort", "neues-passwort");
		assertEquals(text(R.string.successful_message), awaitDialog(null));

		// login returns the text it shows: the old password now fails with error_101, and the new
		// one logs in.
		assertEquals(text(R.string.error_101), login("password@j13.example", password, false, false));
		assertEquals(text(R.string.login_success), login("password@j13.example", "neues-passwort", false, false));
	}

	@Test
	public void inputMistakesAreShownWithoutARequest() throws Exception {
		loggedIn("mistakes@j13.example");
		Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Both entries have six characters but differ in the last one, which gives the mismatch
		// message.
		changePassword(screen, "alt", "abcdef", "abcdeg");
		assertEquals(text(R.string.error_not_match), awaitDialog(null));
		// Five matching characters are too short; the old password "alt" is not the account's, yet
		// these messages appear instead of a wrong-password one.
		changePassword(screen, "alt", "abc12", "abc12");
		assertEquals(text(R.string.error_set_to_short), awaitDialog(null));

		Activity email = Robolectric.buildActivity(EMailActivity.class).setup().get();
		email.findViewById(R.id.btn_edit).performClick();
		// A single space counts as no e-mail address.
		edit(email, R.string.reg_email, " ");
		email.findViewById(R.id.btn_edit).performClick();
		assertEquals(text(R.string.no_email), awaitDialog(null));
	}

	@Test
	public void cardIsDeclinedUntilAcceptedThenSepaMandateIsSaved() throws Exception {
		String password = loggedIn("payment@j14.example");
		Activity screen = payment();
		Button edit = (Button) screen.findViewById(R.id.btn_edit);
		edit.performClick();
		idle();
		// The owner name contains umlauts, written as escapes, so the check shows the name
		// survives the save and the later fetch unchanged.
		cardTyped(screen, "J\u00f6rg M\u00fcller");
		((Spinner) screen.findViewById(R.id.sp_type)).setSelection(1);
		edit.performClick();
		masterPassword(password);
		// With card acceptance off, the save is refused with the ipayment_5000 message.
		assertEquals(text(R.string.ipayment_5000), awaitDialog(null));

		// after a refusal the screen stays in edit mode: one press saves
		PaymentArea.acceptCards(true);
		// Acceptance is a static switch shared by all tests, so the finally block turns it off
		// again even when an assertion fails.
		try {
			edit.performClick();
			masterPassword(password);
			assertEquals(text(R.string.successful_message), awaitDialog(null));
		} finally {
			PaymentArea.acceptCards(false);
		}
		UserData user = UserData.getUserData();
		assertEquals(PaymentActiveTyp.PaymentActiveTypCC, user.activeTyp);
		// The stored number is masked except its last four digits, 5904 from the typed number;
		// spinner position 1 is expected to give CCTypDiner.
		assertEquals("************5904", user.cardnumber);
		assertEquals(CCTyp.CCTypDiner, user.cctyp);
		Recorder owner = new Recorder();
		// The card owner is checked only after a fresh fetch, that is, as the server returns it.
		CommunicationHandler.fetchGetUserData(owner);
		owner.await();
		assertEquals("J\u00f6rg M\u00fcller", UserData.getUserData().cardowner);
		// The rows show, in this order: the masked number, the validity label, 12/2040 from the
		// typed month and year, the type label and the type name.
		assertTrue(rowTexts(screen).contains("|************5904|" + text(R.string.cc_valid) + "|12/2040|"
				+ text(R.string.cc_typ) + "|" + text(R.string.cc_type4) + "|"));

		// SEPA is active for this account and its country (DE)
		edit.performClick();
		// Runs the pending UI work of the edit press before the fields are typed into.
		idle();
		sepaTyped(screen);
		edit.performClick();
		masterPassword(password);
		assertEquals(text(R.string.successful_message), awaitDialog(null));
		Recorder sync = new Recorder();
		CommunicationHandler.fetchGetUserData(sync);
		sync.await();
		// A payment screen built after the fetch shows the SEPA label and the mandate number
		// stored from that fetch.
		String rows = rowTexts(payment());
		assertTrue(rows, rows.contains("|" + text(R.string.sepa) + "|"));
		assertNotNull(UserData.getUserData().sepa_mandatennr);
		assertTrue(rows, rows.contains("|" + UserData.getUserData().sepa_mandatennr + "|"));
	}

	@Test
	public void elvAccountNeedsValidBankData() throws Exception {
		String password = loggedIn("elv@j14.example");
		// With the SEPA feature off, the account fields are used, as typed below; the switch is
		// made before payment() builds the screen.
		AppFeature.saveAppFeature(AppFeatureName.AppFeatureSEPA, false);
		Activity screen = payment();
		Button edit = (Button) screen.findViewById(R.id.btn_edit);
		edit.performClick();
		idle();
		((CheckBox) screen.findViewById(R.id.cb_elv)).setChecked(true);
		type(screen, R.id.et_elv_owner, "Tom Probe");
		type(screen, R.id.et_elvblz, "3704");
		type(screen, R.id.et_elv_number, "532013000");
		edit.performClick();
		// A wrong master password ends in password_wrong; the typed data stay in place for the
		// next press.
		masterPassword("falsch");
		assertEquals(text(R.string.password_wrong), awaitDialog(null));
		edit.performClick();
		masterPassword(password);
		// The four-digit bank code is then answered with error_300.
		assertEquals(text(R.string.error_300), awaitDialog(null));

		// Only the bank code is corrected; the eight-digit value saves and makes ELV the active
		// payment kind.
		type(screen, R.id.et_elvblz, "37040044");
		edit.performClick();
		masterPassword(password);
		assertEquals(text(R.string.successful_message), awaitDialog(null));
		assertTrue(rowTexts(screen).contains("|37040044|"));
		assertEquals(PaymentActiveTyp.PaymentActiveTypElv, UserData.getUserData().activeTyp);
	}

	@Test
	public void paymentSaveCutOffOnTheWaySavesWithTheNextPress() throws Exception {
		String password = loggedIn("offline@j14.example");
		Activity screen = payment();
		Button edit = (Button) screen.findViewById(R.id.btn_edit);
		edit.performClick();
		idle();
		cardTyped(screen, "Tom Probe");
		// Card acceptance is off, so even the second try is refused with ipayment_5000; the check
		// is that the second press got an answer at all.
		assertEquals(text(R.string.ipayment_5000), saveCutOffThenAgain(edit, password));

		sepaTyped(screen);
		assertEquals(text(R.string.successful_message), saveCutOffThenAgain(edit, password));

		// A new screen and button are taken after SEPA is switched off, and the ELV fields are
		// typed on that screen.
		AppFeature.saveAppFeature(AppFeatureName.AppFeatureSEPA, false);
		screen = payment();
		edit = (Button) screen.findViewById(R.id.btn_edit);
		edit.performClick();
		idle();
		type(screen, R.id.et_elv_owner, "Tom Probe");
		type(screen, R.id.et_elvblz, "37040044");
		type(screen, R.id.et_elv_number, "532013000");
		assertEquals(text(R.string.successful_message), saveCutOffThenAgain(edit, password));
	}

	/** Picks the card and types a valid one of the given owner. */
	private static void cardTyped(Activity screen, String owner) {
		((CheckBox) screen.findViewById(R.id.cb_cc)).setChecked(true);
		type(screen, R.id.et_cc_owner, owner);
		// A number whose masked form must end in 5904; month 12 and year 2040 appear together as
		// 12/2040.
		type(screen, R.id.et_cc_number, "30569309025904");
		type(screen, R.id.et_cc_month, "12");
		type(screen, R.id.et_cc_year, "2040");
		type(screen, R.id.et_checkcode, "123");
	}

	/** Picks direct debit and types a valid SEPA mandate. */
	private static void sepaTyped(Activity screen) {
		((CheckBox) screen.findViewById(R.id.cb_elv)).setChecked(true);
		type(screen, R.id.et_sepa_iban, "DE89370400440532013000");
		type(screen, R.id.et_sepa_bic, "COBADEFFXXX");
		type(screen, R.id.et_sepa_signature, "Tom Probe");
		((CheckBox) screen.findViewById(R.id.cb_sepa_confirmation)).setChecked(true);
	}

	/** Presses save while no server can be reached, then once more; returns the second answer. */
	private static String saveCutOffThenAgain(Button edit, String password) throws Exception {
		// The environment is switched between the press and the password, so the request that the
		// password releases runs under ENV_FAKE.
		edit.performClick();
		Debug.env = DebugEnv.ENV_FAKE;
		masterPassword(password);
		// The first answer is awaited, but its text is not checked.
		awaitDialog(null);
		// Back on ENV_LIVE, the next single press and password are expected to save.
		Debug.env = DebugEnv.ENV_LIVE;
		edit.performClick();
		masterPassword(password);
		return awaitDialog(null);
	}

	/** A new account of its own, logged in with the master password on; returns the password. */
	private static String loggedIn(String email) throws Exception {
		// newAccount creates the account and returns its password; each test passes its own
		// e-mail, so the accounts do not collide.
		String password = newAccount(email);
		// The fourth argument true turns the master password question on, which every save in
		// these tests answers.
		assertEquals(text(R.string.login_success), login(email, password, false, true));
		return password;
	}

	private static Activity payment() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
				.putExtra(PaymentFragment.k_tablet_fragment_edit, false);
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	private static void changePassword(Activity screen, String old, String first, String again) {
		type(screen, R.id.et_pw_old, old);
		type(screen, R.id.et_pw_new, first);
		type(screen, R.id.et_pw_new_again, again);
		// All three fields are typed before saving; a later call overwrites them, so the same
		// screen serves several attempts.
		screen.findViewById(R.id.btn_save).performClick();
	}

	private static EditView row(Activity screen, int header) {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.ll_rows);
		// Every child of ll_rows is cast to EditView, so a child of another type ends the search
		// with ClassCastException.
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows are matched by the string resource id they were built with, compared as ints.
			if (((EditView) rows.getChildAt(i)).getHeader() == header) {
				return (EditView) rows.getChildAt(i);
			}
		}
		// The failure names the missing row by its text.
		throw new AssertionError("no row " + text(header));
	}

	private static void edit(Activity screen, int header, String value) {
		// The editable box holds the row's EditText as its first child.
		ViewGroup box = (ViewGroup) row(screen, header).findViewById(R.id.ll_changeable);
		((EditText) box.getChildAt(0)).setText(value);
	}

	/** The texts of all shown TextViews, each framed by "|". */
	private static String rowTexts(Activity screen) {
		// Starts with a bar so the first text is framed too: the texts Max and Muster give
		// "|Max|Muster|".
		StringBuilder texts = new StringBuilder("|");
		collect(screen.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are not visible are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is a TextView but is left out, so typed input that was never saved does not
		// count as shown data.
		if (view instanceof TextView && !(view instanceof EditText)) {
			texts.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
