package com.gardelor.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.News;
import com.gardelor.model.enums.Device;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.model.enums.WEBFragmentTyp;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.WEBFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoContentFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoFragment;
import com.gardelor.view.fragment.news.NewsDetailFragment;
import com.gardelor.view.fragment.portfolio.PortfolioDomainConfigFragment;
import com.gardelor.view.fragment.search.SearchFragment;

/**
 * Hosts one UDAGFragment in R.id.fragment_container, chosen by the "fragment" intent extra or,
 * after recreation, by TempHandler.
 */
public class TabletActivity extends UDAGActivity {
	
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		
		// Make sure that no indeterminate Bar is running
		setProgressBarIndeterminateVisibility(false);
				
		// Set the dashboard stretch height to the screen height minus the action bar height
		LinearLayout ll_layout = (LinearLayout) findViewById(R.id.dashboard_stretch);
		if(ll_layout != null){
			
			DisplayMetrics dm = getResources().getDisplayMetrics();		
			// 48dp is taken as the action bar height; at density 2.0 it becomes 96px, so a 1280px
			// screen gives a stretch height of 1184.
			float abHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_layout.getLayoutParams();
			lp.height = dm.heightPixels - (int)abHeightPx;
			
			ll_layout.setLayoutParams(lp);
		}
		
		// Setup the visibility for the search fragment
		SearchFragment search_fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// The search fragment sits under a different id in the 10 inch layout, so the second id is
		// tried when the first is missing.
		if(search_fragment == null){
			
			// 10 inches
			search_fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment_3);
		}
		if(search_fragment != null){
						
			// On a tablet 10 the search fragment must not close
			if(Util.getDevice(getApplicationContext()) == Device.Tablet_10){

				search_fragment.setCanClose(false);
			}
			
			// It is a tablet 7
			// Check if search is closed or open
			else if(TempHandler.isSearchClosed())
				search_fragment.closeNoAni();
			else
				search_fragment.close();
		}
				
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// Add the correct fragment to the R.id.fragment_container
		UDAGFragment fragment;
		
		// The activity is created the first time
		// Get the Fragment with an unique identifier
		if(savedInstanceState == null){
			
			// On first creation the fragment id and extras are stored in TempHandler so that
			// recreation and the menu code can read them back.
			fragment = UDAGFragment.getFragmentByIdentifier(getIntent().getIntExtra("fragment", 0));
			if(fragment != null)
				fragment.setArguments(getIntent().getExtras());
			
			TempHandler.setLastKnownFragmentBundle(getIntent().getExtras());
			TempHandler.setLastKnownFragmentId(getIntent().getIntExtra("fragment", 0));
		}
		else{
			
			// On recreation the fragment is rebuilt from TempHandler, not from the intent.
			fragment = UDAGFragment.getFragmentByIdentifier(TempHandler.getLastKnownFragmentId());
			if(fragment != null)
				fragment.setArguments(TempHandler.getLastKnownFragmentBundle());
		}
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// Remove an already attached fragment before adding a new one
		UDAGFragment oldFragment = (UDAGFragment) fragmentManager.findFragmentByTag("udag_fragment_tag");
		// Removing the tagged fragment first keeps the container from holding two fragments after
		// recreation.
		if(oldFragment != null){
			
			fragmentTransaction.remove(oldFragment);
		}
		
		// If no fragment matches the identifier, fragment is null here and the container stays empty.
		if(fragment != null)
			fragmentTransaction.add(R.id.fragment_container, fragment, "udag_fragment_tag");
		
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		// Get the actual fragment
		UDAGFragment fragment = (UDAGFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if(fragment instanceof DomainInfoContentFragment){
			
			getSupportMenuInflater().inflate(R.menu.domaininfo, menu);
			
			// This reads the bundle stored in TempHandler, not the fragment's own arguments, so
			// both have to stay in step.
			DomainInfoIdentifier identifier = DomainInfoIdentifier.getFromInt(TempHandler.getLastKnownFragmentBundle().getInt(DomainInfoFragment.k_identifier));			
			if(identifier == DomainInfoIdentifier.GTLD || identifier == DomainInfoIdentifier.NTLD){
				// No map or list view for new and general tlds
				menu.removeItem(R.id.menu_map);
				menu.removeItem(R.id.menu_list);
			}
			// Without map support both items are dropped, whatever the identifier.
			if(!Util.canShowGoogleMap(this)){
				menu.removeItem(R.id.menu_map);
				menu.removeItem(R.id.menu_list);
			}
		}
		else if(fragment instanceof WEBFragment){
			
			WEBFragment detail = (WEBFragment) fragment;
			if(detail.getTyp() == WEBFragmentTyp.TYPE_AGB)
				getSupportMenuInflater().inflate(R.menu.agb_send, menu);
			else
				getSupportMenuInflater().inflate(R.menu.none, menu);
		}
		else if(fragment instanceof NewsDetailFragment){
			
			getSupportMenuInflater().inflate(R.menu.news_detail, menu);
			
			NewsDetailFragment detail = (NewsDetailFragment) fragment;
			News news = detail.getNews();
			// The weblink item is removed only when news is loaded and has no link; with null news
			// it stays.
			if(news != null && news.weblink == null){
				
				// Don't display the weblink menu item
				menu.removeItem(R.id.menu_weblink);
			}
		}
		else{

			getSupportMenuInflater().inflate(R.menu.none, menu);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed(){
		
		UDAGFragment fragment = (UDAGFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if(fragment instanceof PortfolioDomainConfigFragment){
			
			PortfolioDomainConfigFragment config = (PortfolioDomainConfigFragment) fragment;
			// The fragment can consume the back press; the activity only pops when it returns
			// false.
			if(!config.handleBackPressed())
				super.onBackPressed();
		}
		else if(fragment instanceof DomainInfoContentFragment){
			
			DomainInfoContentFragment contentFragment = (DomainInfoContentFragment) fragment;
			contentFragment.backPressed();
			super.onBackPressed();
		}
		else{
	
			super.onBackPressed();
		}
		
		// Refreshes the action bar for the fragment now on screen; it is called from API 11, the
		// native action bar, on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			
			invalidateOptionsMenu();
		}
	}
}
