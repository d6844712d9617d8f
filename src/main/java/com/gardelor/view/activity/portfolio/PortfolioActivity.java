/*
 * Shows the portfolio screen: it inflates the portfolio layout and, if that layout has a search
 * fragment, closes it according to TempHandler's flag. All menu selections go to the base
 * activity.
 */
package com.gardelor.view.activity.portfolio;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class PortfolioActivity extends UDAGActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_portfolio);
        
        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // The close step is skipped when the layout has no fragment with this id.
        if (search != null) {
            // A true isSearchClosed() leads to closeNoAni(), otherwise close() is used.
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
