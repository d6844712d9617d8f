/*
 * Shows the web content layout and reads the content type from the intent, so that only the AGB
 * type gets the send menu, which the base class turns into a share intent.
 */
package com.gardelor.view.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.enums.WEBFragmentTyp;
import com.gardelor.view.fragment.WEBFragment;

public class WEBActivity extends UDAGActivity
{
	/**
	 * Set in onCreate from the WEBFragment.k_contentTyp extra, read as 0 when the extra is
	 * missing, and checked later by onCreateOptionsMenu.
	 */
	private WEBFragmentTyp typ;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		// Make sure that indeterminate progress bar is not showing
		setProgressBarIndeterminateVisibility(false);
		
		// Get the content typ from the intent
		typ = WEBFragmentTyp.fromInt(getIntent().getIntExtra(WEBFragment.k_contentTyp, 0));
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		
		if(typ == WEBFragmentTyp.TYPE_AGB){
			
			getSupportMenuInflater().inflate(R.menu.agb_send, menu);
		}
		
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
}
