/*
 * Shows the TLDs of one region, chosen by setIdentifier, as a list whose rows open the TLD detail
 * by the TLD's id. onCreateViewE only finds the list view and wires the click handler. onResume
 * loads TLDCategory.getTLDsByIdentifier for the current identifier and sets a fresh adapter, and
 * the inner adapter reads the shared tlds field and identifier for each row. Without a
 * setIdentifier call the region stays WORLD.
 */
package com.gardelor.view.fragment.domaininfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The TLDs of one domain-info region as a list; a row opens the TLD detail. The list is loaded on
 * each resume, since the identifier is set after the fragment was created.
 */
public class DomainInfoListFragment extends UDAGFragment {

	private DomainInfoIdentifier identifier = DomainInfoIdentifier.WORLD;
	/**
	 * Starts empty so the adapter and the click handler can read it before the first load. A
	 * failed load keeps the previous list.
	 */
	private List<TLD> tlds = new ArrayList<TLD>();
	private ListView lv_tlds;

	public void setIdentifier(DomainInfoIdentifier identifier) {
		this.identifier = identifier;
	}

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		View view = inflater.inflate(R.layout.fragment_domaininfo_list, container, false);
		lv_tlds = (ListView) view.findViewById(R.id.lv_tlds);
		lv_tlds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goToDomainInfoDetail(false, tlds.get(position).id);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no built view there is nothing to fill, so the load is skipped.
		if (lv_tlds == null)
			return;
		try {
			tlds = TLDCategory.getTLDsByIdentifier(identifier);
		} catch (Exception e) {
			showError(e);
		}
		// Set even after a load error, so the list shows whatever tlds held before.
		lv_tlds.setAdapter(new TLDListAdapter());
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.domaininfo);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfos_sub_list;
	}

	private class TLDListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tlds.size();
		}

		@Override
		public Object getItem(int position) {
			return tlds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TLDListItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_tld, null, false);
				// Inflating with a null parent drops the layout's own size, so the row height is
				// set here from the list-cell dimension.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.list_cell_height)));
				holder = new TLDListItemHolder();
				holder.tv_tldlong = (TextView) convertView.findViewById(R.id.tv_tldlong);
				holder.tv_tldshort = (TextView) convertView.findViewById(R.id.tv_tldshort);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_tld);
				convertView.setTag(holder);
			} else
				holder = (TLDListItemHolder) convertView.getTag();
			// Runs for recycled rows too, so a reused view never keeps the previous TLD's texts.
			holder.fill(getActivity(), identifier, tlds.get(position));
			return convertView;
		}
	}
}
