/*
 * Shows the card review screen from its layout, turns off the indeterminate progress indicator,
 * and passes every menu item unchanged to the base activity.
 */
package com.gardelor.view.activity.card;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;

public class CardReviewActivity extends UDAGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_review);
    	setProgressBarIndeterminateVisibility(false);
   }

    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
