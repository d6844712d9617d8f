/*
 * Builds the portfolio menu: a two-row list whose taps open the domain list, either plain or for
 * the second entry. The inflated view is kept in a field and reused across view creations. The
 * title and the identifier it reports come from string resources and a constant from UDAGFragment.
 */
package com.gardelor.view.fragment.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.List;

public class PortfolioFragment extends UDAGFragment {

	/**
	 * Kept across onCreateViewE calls, so the layout is inflated only once per fragment instance.
	 */
	private View view;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			throws Exception {

		// A reused view still attached to its old parent must be detached first, or returning it
		// to a new container throws.
		if (this.view == null) {
			this.view = inflater.inflate(R.layout.fragment_portfolio, container, false);
		} else if (this.view.getParent() != null) {
			((ViewGroup) this.view.getParent()).removeView(this.view);
		}

		// Row order matters: the click handler maps position 0 to the first string and position 1
		// to the second, so inserting or reordering entries changes what each tap opens.
		List<String> elements = new ArrayList<String>();
		elements.add(this.getString(R.string.my_domains));
		elements.add(this.getString(R.string.ntlds));
		
		ListView lv_menu = (ListView) this.view.findViewById(R.id.lv_menu);
		lv_menu.setAdapter(new SimpleListAdapter(elements, this.getActivity()));
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both rows call goToDomains with false first; only the second flag differs, false
				// for row 0 and true for row 1, and other positions do nothing.
				if(position == 0) {
					PortfolioFragment.this.goToDomains(false, false);
				}
				if(position == 1) {
					PortfolioFragment.this.goToDomains(false, true);
				}
			}
			
		});
		
		return this.view;
	}

	@Override
	public String getFragmentTitle() {
		return this.getString(R.string.portfolio);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_portfolio;
	}
}
