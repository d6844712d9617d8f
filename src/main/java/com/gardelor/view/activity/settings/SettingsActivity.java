/*
 * Shows the settings layout and, when that layout holds a SearchFragment, calls closeNoAni on it
 * if TempHandler reports the search as closed and close otherwise.
 */
package com.gardelor.view.activity.settings;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class SettingsActivity extends UDAGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
			
		setProgressBarIndeterminateVisibility(false);
        // findFragmentById returns null when the settings layout has no search_fragment, and then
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
