/*
 * Shows the domain info price list screen and collapses the search fragment without animation.
 */
package com.gardelor.view.activity.domaininfo;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class DomainInfoPricelistActivity extends UDAGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domaininfo_pricelist);

		SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// This assumes the layout contains the search fragment, because there is no null check.
		sf.closeNoAni();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
