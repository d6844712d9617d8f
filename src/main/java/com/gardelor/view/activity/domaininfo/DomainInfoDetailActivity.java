package com.gardelor.view.activity.domaininfo;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

/**
 * Shows the domain info detail screen and collapses the search fragment without animation.
 */
public class DomainInfoDetailActivity extends UDAGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domaininfo_detail);
		SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// This layout must contain the search fragment, since the result is used without a null
		// check.
		sf.closeNoAni();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
