/*
 * Shows the overview for the domain currently chosen in TempHandler: it inflates its layout,
 * closes the search fragment without animation, and sets the title from that domain. All menu
 * items fall through to the base activity.
 */
package com.gardelor.view.activity.portfolio;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.UserDomain;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class PortfolioDomainOverviewActivity extends UDAGActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_portfolio_domain_overview);
        
        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        search.closeNoAni();
        
        // Set title depending if the chosen domain is bind or not
        UserDomain selectedDomain = TempHandler.getSelectedDomain();
        // The title depends on the selected domain: a non-null domainstatus gives my_domains and a
        // null one gives ntlds. With no selected domain the title is left unchanged.
        if (selectedDomain != null) {
            if (selectedDomain.domainstatus != null) {
                setTitle(R.string.my_domains);
            } else {
                setTitle(R.string.ntlds);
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
