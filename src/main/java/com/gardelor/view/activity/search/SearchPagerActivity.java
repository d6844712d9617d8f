/*
 * Shows the search pager layout and, when that layout holds a SearchFragment, calls closeNoAni on
 * it if TempHandler reports the search as closed and close otherwise.
 */
package com.gardelor.view.activity.search;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class SearchPagerActivity extends UDAGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_pager);
		
		setProgressBarIndeterminateVisibility(false);
        // findFragmentById returns null when the current layout has no search_fragment, and then
        // the close step is skipped.
        SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);        
        if(sf != null){
        	if(TempHandler.isSearchClosed()){
        		sf.closeNoAni();
        	}else{
        		sf.close();
        	}
        }
	}	
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passes every menu item on to UDAGActivity unchanged.
		return super.onOptionsItemSelected(item);
	}
	
}
