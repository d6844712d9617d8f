/*
 * Shows the debug layout after the shared base activity setup and passes every menu selection
 * straight to the base class handler.
 */
package com.gardelor.view.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;

public class DebugActivity extends UDAGActivity
{
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_debug);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
}
