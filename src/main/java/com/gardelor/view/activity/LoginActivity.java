/*
 * Shows the login layout after the base setup, hides the progress spinner the base class requests,
 * and leaves menu handling to the base class.
 */
package com.gardelor.view.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;

public class LoginActivity extends UDAGActivity
{
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setProgressBarIndeterminateVisibility(false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
}
