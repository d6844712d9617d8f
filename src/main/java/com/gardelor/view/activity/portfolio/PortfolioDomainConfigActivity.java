/*
 * Hosts the domain configuration screen. Its layout provides a search fragment, which is closed at
 * once without animation, and a PortfolioDomainConfigFragment under R.id.domain_config. Back
 * presses go to that fragment first, and the activity finishes only when the fragment does not
 * consume them.
 */
package com.gardelor.view.activity.portfolio;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.portfolio.PortfolioDomainConfigFragment;
import com.gardelor.view.fragment.search.SearchFragment;

public class PortfolioDomainConfigActivity extends UDAGActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_portfolio_domain_config);

        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // Both fragments come from the layout inflated above, so they can only be looked up after
        // setContentView.
        search.closeNoAni();
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        PortfolioDomainConfigFragment configFragment = (PortfolioDomainConfigFragment) getSupportFragmentManager().findFragmentById(R.id.domain_config);
        // handleBackPressed returning true means the fragment dealt with the press itself. On
        // false the activity finishes, and super.onBackPressed is never called, so finish() is the
        // only way this method closes the screen.
        if (!configFragment.handleBackPressed()) {
            finish();
        }
    }
}
