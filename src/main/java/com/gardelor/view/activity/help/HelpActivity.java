/*
 * Shows the help screen and brings the search fragment into its closed state. The shared
 * TempHandler flag picks an animated close when search is open and an instant one otherwise.
 */
package com.gardelor.view.activity.help;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class HelpActivity extends UDAGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// This is null when the layout has no search fragment, and then the close is skipped.
		if (sf != null) {
			if (!TempHandler.isSearchClosed()) {
				sf.close();
			} else {
				sf.closeNoAni();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
