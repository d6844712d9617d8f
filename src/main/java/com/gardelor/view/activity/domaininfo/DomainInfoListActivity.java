/*
 * Hosts a list fragment and a map fragment in one container and shows only one of them at a time,
 * starting with the list. onCreate first adds or reuses both fragments in a hidden state in one
 * transaction, then shows the list. mVisible tracks which fragment is on screen so the next switch
 * can hide it. The options menu drops the map and list items for GTLD and NTLD identifiers or when
 * Google Maps can't be shown. Menu clicks go to the base activity.
 */
package com.gardelor.view.activity.domaininfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.domaininfo.DomainInfoFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoListFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoMapFragment;
import com.gardelor.view.fragment.search.SearchFragment;

public class DomainInfoListActivity extends UDAGActivity {

	private DomainInfoListFragment mListFragment;
	private DomainInfoMapFragment mMapFragment;
	/**
	 * This is the fragment now on screen. It is null until the first showFragment call, so nothing
	 * is hidden on that call.
	 */
	private Fragment mVisible = null;
	private DomainInfoIdentifier identifier;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domaininfolist);

		// Setup must run first so that mListFragment is assigned before it is shown. The two
		// transactions are committed in this order.
		setupFragments();
		showFragment(mListFragment);

		SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// Used without a null check, so this layout must contain the search fragment.
		sf.closeNoAni();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.domaininfo, menu);

		// The identifier comes from the launching intent, as on the content screen.
		identifier = DomainInfoIdentifier.getFromInt(getIntent().getIntExtra(DomainInfoFragment.k_identifier, 0));
		if (identifier == DomainInfoIdentifier.GTLD || identifier == DomainInfoIdentifier.NTLD) {
			menu.removeItem(R.id.menu_list);
			menu.removeItem(R.id.menu_map);
		}

		if (!Util.canShowGoogleMap(this)) {
			menu.removeItem(R.id.menu_list);
			menu.removeItem(R.id.menu_map);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void setupFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Looking up by tag reuses fragments the manager restored after recreation instead of
		// adding a second copy to the container.
		mMapFragment = (DomainInfoMapFragment) getSupportFragmentManager().findFragmentByTag("mMapFragment");
		if(mMapFragment == null) {
			mMapFragment = new DomainInfoMapFragment();
			ft.add(R.id.fragment_domain_container, mMapFragment, "mMapFragment");
		}
		// Hidden whether new or reused, so that showFragment alone decides which one appears.
		ft.hide(mMapFragment);

		mListFragment = (DomainInfoListFragment) getSupportFragmentManager().findFragmentByTag("mListFragment");
		if(mListFragment == null) {
			mListFragment = new DomainInfoListFragment();
			ft.add(R.id.fragment_domain_container, mListFragment, "mListFragment");
		}
		ft.hide(mListFragment);
		ft.commit();
	}

	/**
	 * Does nothing for null. Otherwise it fades out the current fragment and fades in the given
	 * one.
	 */
	private void showFragment(Fragment fragmentIn) {
		if (fragmentIn != null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if (mVisible != null) {
				ft.hide(mVisible);
			}
			ft.show(fragmentIn).commit();
			// Recorded right after commit is called, so the next call hides this fragment.
			mVisible = fragmentIn;
		}
	}
}
