/*
 * Shows the search result layout. On devices that Util classifies as Tablet_10 or Tablet_7, its
 * SearchFragment, if present, has setCanClose(false) called on it. reloadSearch forwards to the
 * SearchResultFragment held in the same layout.
 */
package com.gardelor.view.activity.search;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.enums.Device;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;
import com.gardelor.view.fragment.search.SearchResultFragment;

public class SearchResultActivity extends UDAGActivity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
        SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        
        if(sf != null){     	
        	// Every other Device value leaves setCanClose untouched. getDevice may be called
        	// twice, once for each comparison.
        	if(Util.getDevice(getApplicationContext()) == Device.Tablet_10 || Util.getDevice(getApplicationContext()) == Device.Tablet_7){
        		sf.setCanClose(false);
        	}
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
    
    public void reloadSearch(){    	
    	// Precondition: the layout must hold search_result_fragment, because sf is used without a
    	// null check.
    	SearchResultFragment sf = (SearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_fragment);
    	sf.reloadSearch();
    }

}
