/*
 * Gives its subclasses a shared setup and shared action bar menu handling. onCreate requests the
 * progress window feature and applies the theme before the platform creation step, then creates a
 * DBHandler, styles the action bar and locks the two smartphone device classes to portrait;
 * onConfigurationChanged applies that lock again. onOptionsItemSelected handles the home, send,
 * map, list, weblink and share items itself and returns true for them, passing any other item to
 * the superclass. The map and list items act on the DomainInfoContentFragment in the fragment
 * container unless the activity is a DomainInfoContentActivity.
 */
package com.gardelor.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.DBHandler;
import com.gardelor.model.enums.Device;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.domaininfo.DomainInfoContentActivity;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoContentFragment;
import com.gardelor.view.fragment.news.NewsDetailFragment;

public abstract class UDAGActivity extends SherlockFragmentActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate and before any subclass calls setContentView, because window
		// features can only be requested before content is set; the shown subclasses then hide the
		// spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// Set before super.onCreate so the theme is in place when the window and action bar are
		// built.
		setTheme(R.style.AppTheme);
		
		super.onCreate(savedInstanceState);
		
		// The object is not stored; only the constructor call with the application context matters
		// here.
		new DBHandler(getApplicationContext());
		
		styleActionBar();
		
		// Only Smartphone_Normal and Smartphone_Tiny are locked to portrait; other device classes
		// keep the default orientation behaviour.
		if(Util.getDevice(this) == Device.Smartphone_Normal || Util.getDevice(this) == Device.Smartphone_Tiny){
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Does nothing when there is no action bar. Enabling home-as-up makes the logo send
	 * android.R.id.home, which onOptionsItemSelected turns into a return to HomeActivity.
	 */
	protected void styleActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setLogo(R.drawable.logo);
			
			// Set background
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid));
		}
	}
	
	/**
	 * Called only for configuration changes the activity declares it handles itself; it reapplies
	 * the smartphone portrait lock.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
		if(Util.getDevice(this) == Device.Smartphone_Normal || Util.getDevice(this) == Device.Smartphone_Tiny){
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Only prints the stack trace; nothing is shown to the user.
	 */
	public void showError(Exception e){
		
		e.printStackTrace();
	}
	
	/**
	 * Each handled item sets callSuper to false so the method returns true and the superclass
	 * never sees it; unknown ids fall through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean callSuper = true;
		
		switch(item.getItemId()){
	
			case android.R.id.home:
				
				Intent intent = new Intent(this, HomeActivity.class);
				// CLEAR_TOP closes the activities above an existing HomeActivity in the task
				// instead of stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
			
				callSuper = false;
				
				break;
				
			case R.id.menu_send:
				
				// Send the AGB text
				String agb_head = getString(R.string.agb);
				// The raw resource goes through Html.fromHtml below, so the shared text carries
				// formatted spans instead of tags.
				String agb_body = Util.readTextFromResource(getResources().openRawResource(R.raw.agb_plain));
				
				Intent send = new Intent(Intent.ACTION_SEND);
	            send.setType("text/html");
	            send.putExtra(Intent.EXTRA_SUBJECT, agb_head);
	            send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(agb_body));
	            startActivity(Intent.createChooser(send, item.getTitle()));
	            
	            callSuper = false;
	            
	            break;
	            
	        case R.id.menu_map:
	        	
	        	if(this instanceof DomainInfoContentActivity){
	        		
	        		((DomainInfoContentActivity) this).onOptionsItemSelected(item);
	        	}
	        	else
	        		showDomainInfoMapFragment();
	        	
	        	callSuper = false;
	        	
	        	break;
	        	
	        case R.id.menu_list:
	        	
	        	if(this instanceof DomainInfoContentActivity){
	        		
	        		((DomainInfoContentActivity) this).onOptionsItemSelected(item);
	        	}
	        	else
	        		showDomainInfoListFragment();
	        	
	        	callSuper = false;
	        	
	        	break;
	        	
	        case R.id.menu_weblink:
	        	
	        	// Open an intent to view a website
	        	NewsDetailFragment fragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	        	// Relies on the container holding a NewsDetailFragment with its news set;
	        	// TabletActivity removes this item when weblink is null.
	        	Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getNews().weblink));
	        	startActivity(Intent.createChooser(view, item.getTitle()));
	        	
	        	callSuper = false;
	        	
	        	break;
	        	
	        case R.id.menu_share:
	        	
	        	// Share the current news link
	        	NewsDetailFragment detail = (NewsDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	        	// Plain text share with the news title as subject and its weblink as body, under
	        	// the same fragment precondition as the weblink case.
	        	Intent share = new Intent(Intent.ACTION_SEND);
	        	share.setType("text/plain");
	        	share.putExtra(Intent.EXTRA_SUBJECT, detail.getNews().title);
	        	share.putExtra(Intent.EXTRA_TEXT, detail.getNews().weblink);
	        	startActivity(Intent.createChooser(share, item.getTitle()));
	        	
	        	callSuper = false;
	        	
	        	break;
		}
		
		if(callSuper)
			return super.onOptionsItemSelected(item);
		else
			return true;
	}
	
	/**
	 * Does nothing unless the container fragment is a DomainInfoContentFragment; the list variant
	 * below follows the same rule.
	 */
	private void showDomainInfoMapFragment(){
		
		UDAGFragment fragment = (UDAGFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if(fragment instanceof DomainInfoContentFragment){
			
			DomainInfoContentFragment contentFragment = (DomainInfoContentFragment) fragment;
			contentFragment.showMap();
		}
	}
	
	private void showDomainInfoListFragment(){
		
		UDAGFragment fragment = (UDAGFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if(fragment instanceof DomainInfoContentFragment){
			
			DomainInfoContentFragment contentFragment = (DomainInfoContentFragment) fragment;
			contentFragment.showList();
		}
	}
}
