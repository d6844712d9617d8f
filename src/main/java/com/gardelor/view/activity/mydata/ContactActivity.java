/*
 * Shows the contact screen: onCreate inflates the contact layout and hides its search fragment
 * instantly. onOptionsItemSelected has no cases of its own, so the base activity decides every
 * menu action.
 */
package com.gardelor.view.activity.mydata;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class ContactActivity extends UDAGActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_contact);
        
        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        search.closeNoAni();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Only the default branch exists, so any new menu id needs a case added above it.
        switch (item.getItemId()) {
            
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
}
