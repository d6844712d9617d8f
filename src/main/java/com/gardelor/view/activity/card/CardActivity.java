/*
 * Shows the card screen from its layout with the indeterminate progress indicator turned off, and
 * collapses the search fragment without animation when the layout holds one; menu items go
 * unchanged to the base activity.
 */
package com.gardelor.view.activity.card;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.search.SearchFragment;

public class CardActivity extends UDAGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        setProgressBarIndeterminateVisibility(false);

        SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // findFragmentById returns null when no fragment with this id is in the layout, so closing
        // is skipped then.
        if (sf != null) {
            sf.closeNoAni();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
