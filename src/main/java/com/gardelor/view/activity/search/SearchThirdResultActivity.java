/*
 * Shows the layout that holds SearchThirdResultFragment and exposes reloadSearch, which forwards
 * to that fragment's own reloadSearch.
 */
package com.gardelor.view.activity.search;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchThirdResultFragment;

public class SearchThirdResultActivity extends UDAGActivity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_third_result);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
    
    public void reloadSearch(){    	
    	// Precondition: the layout must hold search_result_third_fragment, because sf is used
    	// without a null check.
    	SearchThirdResultFragment sf = (SearchThirdResultFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_third_fragment);
    	sf.reloadSearch();
    }

}
