/*
 * Shows the e-mail screen and puts its search panel into a closed state right after the layout is
 * inflated. All menu handling is left to the base activity.
 */
package com.gardelor.view.activity.mydata;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class EMailActivity extends UDAGActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_email);
        
        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // The layout may not contain a search fragment, so closing it is skipped when the lookup
        // returns null.
        if (search != null) {
            // TempHandler.isSearchClosed() picks how to close: when it returns true the panel is
            // closed via closeNoAni(), otherwise close() is called instead.
            if (TempHandler.isSearchClosed()) {
                search.closeNoAni();
            } else {
                search.close();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
