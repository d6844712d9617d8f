/*
 * Shows the domain info screen and puts the search fragment into its closed state. The shared
 * TempHandler flag decides whether the close is instant or animated.
 */
package com.gardelor.view.activity.domaininfo;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class DomainInfoActivity extends UDAGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domaininfo);
        SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // findFragmentById gives null if the layout lacks the search fragment, in which case
        // nothing is closed.
        if (sf != null) {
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
