/*
 * Shows the password reset layout with the progress spinner hidden, and passes menu selections to
 * the base class handler.
 */
package com.gardelor.view.activity;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;

public class PasswordForgetActivity extends UDAGActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs first; the
		// base onCreate requests the same feature again.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_pw_forget);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

}
