/*
 * Supplies one SearchDetailFragment page per SearchResult in the list that TempHandler returns
 * when the adapter is built. Created fragments are cached by position, and refresh(position)
 * reaches them directly. Because getItemPosition always returns POSITION_NONE, the pager treats
 * every page as changed on a data-set change.
 */
package com.gardelor.view.fragment.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gardelor.model.TempHandler;
import com.gardelor.model.data.tmp.SearchResult;
import com.gardelor.view.activity.UDAGActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private List<SearchResult> searchResults;
    private Map<Integer, SearchDetailFragment> fragments;

    public SearchPagerAdapter(FragmentManager fm, UDAGActivity activity) {
        super(fm);
        searchResults = TempHandler.getSearchResults();
        fragments = new HashMap<Integer, SearchDetailFragment>();
    }

    /**
     * Returns the cached fragment for the position, or builds one from the result at that index,
     * which must be below getCount().
     */
    @Override
    public Fragment getItem(int position) {
        SearchDetailFragment f = fragments.get(position);
        if(f == null){
            f = new SearchDetailFragment(searchResults.get(position));
        }
        fragments.put(new Integer(position), f);
        return f;
    }
    
    @Override
    public int getItemPosition(Object object) {
    	return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Joins the domain and the TLD name with a dot, e.g. "shop" and "de" give "shop.de".
        return searchResults.get(position).domain + "." + searchResults.get(position).tld.name;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }
    
    /**
     * Calls removeHandler on every cached fragment, then refresh on the one at position, if it was
     * ever created.
     */
    public void refresh(int position){
        for(SearchDetailFragment f : fragments.values()){
            f.removeHandler();
        }
        SearchDetailFragment f = fragments.get(position);
        if(f != null){
            f.refresh();
        }
    }
}
