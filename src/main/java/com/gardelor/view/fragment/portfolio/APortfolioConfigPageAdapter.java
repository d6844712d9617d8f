package com.gardelor.view.fragment.portfolio;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base of the domain configuration pagers: the visible page gets the back press first and is
 * refreshed when it is selected.
 */
public abstract class APortfolioConfigPageAdapter extends FragmentStatePagerAdapter {

	public APortfolioConfigPageAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Returns true when the page at item consumed the back press.
	 */
	public abstract boolean handleBackPressed(int item);

	/**
	 * Called from onPageSelected; item is the pager position, as in handleBackPressed.
	 */
	public abstract void refresh(int item);
}
