/*
 * Shows a domain info content screen whose options menu can switch the content fragment between a
 * map and a list. The identifier passed in the launching intent, together with whether the device
 * can show Google Maps, decides whether those two menu items stay.
 */
package com.gardelor.view.activity.domaininfo;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gardelor.R;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.utils.Util;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.domaininfo.DomainInfoContentFragment;
import com.gardelor.view.fragment.domaininfo.DomainInfoFragment;
import com.gardelor.view.fragment.search.SearchFragment;

public class DomainInfoContentActivity extends UDAGActivity {

	/**
	 * Looked up once in onCreate. Menu clicks for map and list are forwarded to it.
	 */
	private DomainInfoContentFragment contentFragment;
	private DomainInfoIdentifier identifier;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domaininfo_content);
		SearchFragment sf = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// There is no null check here, so this layout must contain the search fragment.
		sf.closeNoAni();
		contentFragment = (DomainInfoContentFragment) getSupportFragmentManager().findFragmentById(R.id.domaininfo_content_fragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.domaininfo, menu);

		// When the extra is missing this falls back to 0, which getFromInt then maps.
		int ident = getIntent().getIntExtra(DomainInfoFragment.k_identifier, 0);
		identifier = DomainInfoIdentifier.getFromInt(ident);
		// For GTLD and NTLD the map and list items are removed.
		if (identifier == DomainInfoIdentifier.GTLD || identifier == DomainInfoIdentifier.NTLD) {
			menu.removeItem(R.id.menu_map);
			menu.removeItem(R.id.menu_list);
		}

		// This check runs independently of the identifier check, so both can remove the same
		// items.
		if (!Util.canShowGoogleMap(this)) {
			menu.removeItem(R.id.menu_map);
			menu.removeItem(R.id.menu_list);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// Map and list switch the content fragment's view. Every other item goes to the base
		// activity, whose result is returned.
		switch (item.getItemId()) {
		case R.id.menu_map:
			contentFragment.showMap();
			break;
		case R.id.menu_list:
			contentFragment.showList();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
