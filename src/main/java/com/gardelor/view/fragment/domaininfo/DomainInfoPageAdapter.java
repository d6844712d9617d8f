package com.gardelor.view.fragment.domaininfo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.TLD;
import com.gardelor.view.activity.UDAGActivity;

/**
 * Detail pages of the selected TLD: the base data, the country (only for a TLD with country data)
 * and its services.
 */
public class DomainInfoPageAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private boolean hasCountry;

	public DomainInfoPageAdapter(FragmentManager fm, UDAGActivity activity) {
		super(fm);
		this.context = activity.getApplicationContext();
		// The country page needs a flag path and a description.
		TLD tld = TempHandler.getSelectedTLD();
		// Read once here, so the selected TLD must be set before the adapter is built. Another
		// selection needs a new adapter.
		hasCountry = tld.countryFlagUrl != null && tld.countryDescription != null;
	}

	@Override
	public int getCount() {
		// Base, country, services; without country data the services page moves to position 1.
		return hasCountry ? 3 : 2;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return new DomainInfoDetailBaseFragment();
		// Every position past the base page that isn't the country page is services, so getItem
		// and getPageTitle must branch alike.
		if (position == 1 && hasCountry)
			return new DomainInfoDetailCountryFragment();
		return new DomainInfoDetailServicesFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0)
			return context.getText(R.string.domaininfo_base);
		if (position == 1 && hasCountry)
			return context.getText(R.string.domaininfo_country);
		return context.getText(R.string.domaininfo_services);
	}
}
