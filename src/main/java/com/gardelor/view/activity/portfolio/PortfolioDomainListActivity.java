/*
 * Shows the domain list screen: it inflates its layout, closes the search fragment without
 * animation, and chooses the title from a boolean Intent extra. Menu items are handled by the base
 * activity.
 */
package com.gardelor.view.activity.portfolio;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class PortfolioDomainListActivity extends UDAGActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_portfolio_domain_list);

        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        search.closeNoAni();
        
        // Check if NTLD is wanted
        if (getIntent().getBooleanExtra("k_ntld", false)) {
            setTitle(R.string.ntlds);
        } else {
            setTitle(R.string.my_domains);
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
