/*
 * Shows the card thank-you screen from its layout, turns off the indeterminate progress indicator,
 * and passes every menu item unchanged to the base activity.
 */
package com.gardelor.view.activity.card;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.view.activity.UDAGActivity;

public class CardThankActivity extends UDAGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_thank);
    	setProgressBarIndeterminateVisibility(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
