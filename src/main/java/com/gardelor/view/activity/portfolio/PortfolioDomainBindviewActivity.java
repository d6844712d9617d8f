/*
 * Shows the domain bind view: it inflates its layout, closes the search fragment at once without
 * animation, and sets a fixed title. All menu selections are passed to the base activity.
 */
package com.gardelor.view.activity.portfolio;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class PortfolioDomainBindviewActivity extends UDAGActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_portfolio_domain_bindview);

        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        search.closeNoAni();
        
        // The title is set after inflation and is always the ntlds string resource, whatever the
        // Intent carries.
        setTitle(R.string.ntlds);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
