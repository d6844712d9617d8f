/*
 * Shows the search results as swipeable pages: a ViewPager fed by SearchPagerAdapter, with a
 * TitlePageIndicator bound to it for the page titles. Selecting a page makes the adapter stop
 * every cached page and refresh only the selected one. The pager opens at the result that
 * TempHandler records as clicked.
 */
package com.gardelor.view.fragment.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.view.activity.UDAGActivity;
import com.gardelor.view.fragment.UDAGFragment;
import com.viewpagerindicator.TitlePageIndicator;

public class SearchPagerFragment extends UDAGFragment {
    private View view;
    private ViewPager pager;
    private SearchPagerAdapter adapter;

    @Override
    public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        view = inflater.inflate(R.layout.fragment_search_pager, container, false);

        // The adapter uses the activity's fragment manager, and the activity must be a
        // UDAGActivity, or the cast fails.
        adapter = new SearchPagerAdapter(getActivity().getSupportFragmentManager(), (UDAGActivity) getActivity());

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles);
        titleIndicator.setViewPager(pager);
        
        // The listener is set on the indicator, which is bound to the pager above, and not on the
        // pager itself.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                adapter.refresh(position);
            }
        });
        // indexOf finds the clicked result by equals within the same list that the adapter read.
        // It gives -1 if that result is not in the list.
        int index = TempHandler.getSearchResults().indexOf(TempHandler.getClickedSearchResult());
        pager.setCurrentItem(index);

        return view;
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.search);
    }

    @Override
    public int getFragmentIdentifier() {
        return k_tablet_fragment_search_pager;
    }
}
