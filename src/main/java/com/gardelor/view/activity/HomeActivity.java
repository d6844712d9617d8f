package com.gardelor.view.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.AppState;
import com.gardelor.view.fragment.DashboardFragment;

import org.json.JSONObject;

/**
 * The launcher: the dashboard under the search bar. On start it takes a session when it has none,
 * then loads the application data, the TLD categories, the news and, when logged in, the user
 * data, and shows the message of the day once a process.
 */
public class HomeActivity extends UDAGActivity implements IDataAvailable {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		try {
			// Without "save login" a login lasts one process, as TempHandler keeps it in memory only.
			AppState state = AppState.getAppState();
			// A saveLogin of null counts as not saved.
			if (state.loginAsUser && !Boolean.TRUE.equals(state.saveLogin) && TempHandler.getSaveEmail() == null) {
				state.loginAsUser = false;
				state.save();
			}
			// Without a session, the start data is loaded from dataAvailable once the
			// FETCH_SESSION answer arrives.
			if (state.sessionId == null)
				CommunicationHandler.fetchGetSession(this);
			else
				fetchStartData();
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Up would only start this screen again.
	 */
	@Override
	protected void styleActionBar() {
		super.styleActionBar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(false);
	}

	private void fetchStartData() throws Exception {
		CommunicationHandler.fetchGetApplicationData(this);
		CommunicationHandler.fetchGetTLDsInCategories(this);
		CommunicationHandler.fetchGetNews(this);
		// User data is asked for only when logged in.
		if (AppState.getAppState().loginAsUser)
			CommunicationHandler.fetchGetUserData(this);
		// Skips the request once the message was shown in this process.
		if (!TempHandler.isMessageOfTheDayShown())
			CommunicationHandler.fetchMsgOfTheDay(this);
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		try {
			switch (identifier) {
				case FETCH_SESSION:
					fetchStartData();
					break;
				case FETCH_NEWS:
					DashboardFragment dashboard = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
					// The dashboard fragment may be absent from the layout.
					if (dashboard != null)
						dashboard.setNewsBadge();
					break;
				case FETCH_MSG_OF_THE_DAY:
					// getJSONObject throws when result is not an object. The catch shows that as
					// an error.
					showMessageOfTheDay(data.getJSONObject("result").optJSONObject("message"));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	/**
	 * Shows the message at most once a process; an answer without a message shows nothing.
	 */
	private void showMessageOfTheDay(JSONObject message) {
		// Checked again at answer time, since the flag may have been set after the request went
		// out. No dialog is shown on a finishing activity.
		if (message == null || TempHandler.isMessageOfTheDayShown() || isFinishing())
			return;
		// Set before showing, so a second answer does not show the message twice.
		TempHandler.setMessageOfTheDayShown(true);
		new AlertDialog.Builder(this).setTitle(message.optString("title")).setMessage(message.optString("text"))
			.setNegativeButton(R.string.okay, null).show();
	}

	@Override
	public void dataError(Exception e) {
		showError(e);
	}

	/**
	 * Nothing on this screen is disabled while loading, so there is nothing to re-enable.
	 */
	@Override
	public void enableActions() {
	}

	@Override
	public void disableActions() {
	}
}
