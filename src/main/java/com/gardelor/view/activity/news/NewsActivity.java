/*
 * Shows the news screen. After the layout is inflated, the search panel is closed in the style
 * TempHandler reports. The action bar's home button returns to HomeActivity, and every other menu
 * item goes to the base activity.
 */
package com.gardelor.view.activity.news;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.HomeActivity;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class NewsActivity extends UDAGActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_news);
        
        SearchFragment search = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // A null check lets this screen work with a layout that has no search fragment.
        if (search != null) {
            // When isSearchClosed() is true the panel closes through closeNoAni(), otherwise
            // through close().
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
            
            // android.R.id.home is the id the action bar gives its home/up button.
            case android.R.id.home:
                
                
                Intent finnishIntent = new Intent(this, HomeActivity.class);
                // An existing Home Activity should be reused if found, otherwise a new one will be created
                finnishIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(finnishIntent);
                // Returning true marks the item as handled, so the base class does not process it
                // as well.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
}
