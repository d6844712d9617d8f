/*
 * Shows the additional services screen and brings the search fragment to its closed state,
 * choosing between an instant and an animated close from the shared TempHandler flag.
 */
package com.gardelor.view.activity.domaininfo;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class AdditionalServicesActivity extends UDAGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additionalservices);

		SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// Skipped when the layout has no search fragment.
		if (sf != null) {
			// When the flag reports search as closed, it is collapsed instantly; only an open
			// search gets the animated close.
			if (TempHandler.isSearchClosed()) {
				sf.closeNoAni();
			} else {
				sf.close();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
