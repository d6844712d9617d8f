/*
 * Runs the settings screen through login, the master password switch and logout. The login goes
 * through the login activity that settings starts, with the master password box ticked, and a new
 * settings screen then shows the switch checked. Turning the switch off needs the correct master
 * password in the dialog, here the account password, while turning it back on needs none.
 */
package com.gardelor.view.activity.settings;

import static com.gardelor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gardelor.R;
import com.gardelor.TestSupport;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.UserData;
import com.gardelor.view.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J27: settings: login, the master password switched off (behind the master password) and on
 * again, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void start() throws Exception {
		TestSupport.firstStart();
	}

	@Test
	public void loginMasterPasswordOffAndOnLogout() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.cb_masterpassword).getVisibility());
		settings.findViewById(R.id.btn_login).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText("kunde@registrar.example");
		((EditText) login.findViewById(R.id.et_password)).setText("geheim123");
		((CheckBox) login.findViewById(R.id.cb_masterpw)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		// The login completes asynchronously, so the test idles until the app state records it.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return AppState.getAppState().loginAsUser;
			}
		});

		// A new settings screen is built so that it reads the new login state.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox masterpassword = (CheckBox) settings.findViewById(R.id.cb_masterpassword);
		assertTrue(masterpassword.isChecked());
		masterpassword.performClick();
		TestSupport.masterPassword("falsch");
		// A wrong password leaves the box checked and the setting unchanged.
		assertTrue(masterpassword.isChecked());
		assertFalse(AppState.getAppState().masterpasswordDisable);
		masterpassword.performClick();
		TestSupport.masterPassword("geheim123");
		// With the correct password the master password is disabled and confirmed with the success
		// message.
		assertTrue(AppState.getAppState().masterpasswordDisable);
		assertEquals(settings.getString(R.string.successful_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		masterpassword.performClick();
		assertFalse(AppState.getAppState().masterpasswordDisable);

		// Logout clears the login flag and the user id, and closes settings.
		settings.findViewById(R.id.btn_logout).performClick();
		assertFalse(AppState.getAppState().loginAsUser);
		assertEquals(null, UserData.getUserData().userid);
		assertTrue(settings.isFinishing());
	}
}
