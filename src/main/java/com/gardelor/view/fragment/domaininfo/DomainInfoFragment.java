/*
 * Builds a six-row menu and turns a tap on a row into a navigation call chosen by the row's
 * position. Rows 0 to 3 open the region sub-screen through DomainInfoIdentifier.getFromInt, row 4
 * opens the price list and row 5 the additional-service prices. The order of the strings added
 * below must therefore match the position checks in the click listener.
 */
package com.gardelor.view.fragment.domaininfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.portfolio.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Start menu of the domain infos: the TLD regions, the price list and the prices of the
 * additional services.
 */
public class DomainInfoFragment extends UDAGFragment {

	/**
	 * Bundle and intent key of the DomainInfoIdentifier's int value.
	 */
	public static final String k_identifier = "k_identifier";

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		View view = inflater.inflate(R.layout.fragment_domaininfo, container, false);

		// Positions 0 to 3 are the DomainInfoIdentifier int values.
		List<String> elements = new ArrayList<String>();
		// The add order is what onItemClick relies on: inserting or moving a string here shifts
		// every later position and sends taps to a different screen.
		elements.add(getString(R.string.domaininfo_world));
		elements.add(getString(R.string.domaininfo_eu));
		elements.add(getString(R.string.domaininfo_gtld));
		elements.add(getString(R.string.ntlds));
		elements.add(getString(R.string.info_price));
		elements.add(getString(R.string.info_price_additionalservice));

		ListView lv_menu = (ListView) view.findViewById(R.id.lv_menu);
		lv_menu.setAdapter(new SimpleListAdapter(elements, getActivity()));
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The three checks cover ranges that do not overlap, so each of the six rows
				// triggers exactly one navigation. For example, a tap on row 2 passes
				// getFromInt(2).
				if (position < 4)
					goToDomainInfoSub(false, DomainInfoIdentifier.getFromInt(position));
				if (position == 4)
					goToPricelist(false);
				if (position == 5)
					goToAdditionalServices(false);
			}
		});

		return view;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.domaininfo);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfos;
	}
}
