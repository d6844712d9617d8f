/*
 * Shows the registration layout after the base setup, hides the progress spinner the base class
 * requests, and sends menu items to the base handler.
 */
package com.gardelor.view.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;

public class RegisterActivity extends UDAGActivity
{
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setProgressBarIndeterminateVisibility(false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

}
