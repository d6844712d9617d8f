/*
 * Builds the help menu as four text rows and sends a tap to the FAQ, imprint, terms or settings
 * screen according to its position.
 */
package com.gardelor.view.fragment.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.portfolio.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Help menu: FAQ, imprint, terms and settings.
 */
public class HelpFragment extends UDAGFragment {

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		View view = inflater.inflate(R.layout.fragment_help, container, false);

		// The click handler maps the positions in this order.
		List<String> elements = new ArrayList<String>();
		// The order of these adds must match the position checks in onItemClick; inserting a row
		// here shifts every later target.
		elements.add(getString(R.string.faq));
		elements.add(getString(R.string.impressum));
		elements.add(getString(R.string.agb));
		elements.add(getString(R.string.settings));

		// The adapter gives each row its position as id, so the click handler works only with
		// positions.
		ListView lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		lv_menu.setAdapter(new SimpleListAdapter(elements, getActivity()));
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The checks are independent rather than chained, but each position matches at
				// most one; a position outside 0 to 3 does nothing.
				if (position == 0)
					goToFaq(false);
				if (position == 1)
					goToImpressum(false);
				if (position == 2)
					goToAGB(false);
				if (position == 3)
					goToSettings(false);
			}
		});

		return view;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.help);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_help;
	}
}
