/*
 * Shows a list of top-level domains with their prices, each with its second-level names and prices
 * underneath, followed by one tip row at the end. PriceListTask loads the TLDs of the WELT
 * category off the UI thread. filterTLD then drops second-level names that are already covered and
 * sorts the rest. onPostExecute stores the result in the shared tlds field and attaches a
 * PriceListAdapter, whose rows are filled through PriceListItemHolder. The first load sends a TLD
 * info request, guarded by requestSend, and onResume sends it again once tlds exists. When the
 * FETCH_TLD_INFOS reply arrives in dataAvailable, the task runs again and the list is rebuilt.
 */
package com.gardelor.view.fragment.domaininfo;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.debug.Debug;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.data.TLDSecondLevel;
import com.gardelor.model.enums.TLDCategoryID;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.search.SingleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class DomainInfoPricelistFragment extends UDAGFragment implements
		IDataAvailable {

	private ListView listView;
	/**
	 * Set only in onPostExecute, on the UI thread, and null until the first load ends, which is
	 * why onResume checks it before sending a request. The adapter and both click listeners read
	 * it directly.
	 */
	private List<TLD> tlds;
	/**
	 * Set once a TLD info request has gone out, so a later onPostExecute does not send another;
	 * nothing in this class resets it.
	 */
	private boolean requestSend;
	private View view;

	private class PriceListTask extends AsyncTask<Void, Void, List<TLD>> {
		@Override
		protected List<TLD> doInBackground(Void... params) {
			try {
				// On an exception the error goes to showError and the task returns an empty list,
				// so the adapter then shows only the tip row.
				List<TLD> temp_tld = TLDCategory.getTLDsByCategory(TLDCategoryID.WELT, true);
				return filterTLD(temp_tld);
			} catch (Exception e) {
				showError(e);
			}
			return new ArrayList<TLD>();
		}

		@Override
		protected void onPostExecute(List<TLD> result) {
			super.onPostExecute(result);
			// This runs on the UI thread, so replacing tlds, the adapter and the listener here
			// keeps them in step with what getView and the click handler read.
			tlds = result;
			listView.setAdapter(new PriceListAdapter());
			listView.setOnItemClickListener(new PriceListOnClickListener());
			if (!requestSend) {
				CommunicationHandler.fetchGetTLDInfos(DomainInfoPricelistFragment.this, tlds, false);
				requestSend = true;
			}
		}
	}

	/**
	 * Keeps every name without a dot, such as "com". A dotted name such as "co.uk" is kept only if
	 * TLDSecondLevel.existsTldWithName is false for it and no TLD kept earlier lists it in its
	 * secondLevels. Because that check only sees entries collected so far, input order matters: a
	 * dotted name that comes before its parent TLD is kept. If an exception occurs, the entries
	 * kept up to that point are still sorted and returned.
	 */
	private List<TLD> filterTLD(List<TLD> temp_tld) {
		long startTime = System.currentTimeMillis();
		List<TLD> r_tld = new ArrayList<TLD>();
		List<TLDSecondLevel> secondLevels = new ArrayList<TLDSecondLevel>();
		try {
			for (TLD tld : temp_tld) {
				if (tld.name.indexOf(".") == -1) {
					r_tld.add(tld);
					continue;
				}
				// skip second-level names that are already shown under an added TLD
				boolean isSecond = TLDSecondLevel.existsTldWithName(tld.name);
				boolean alreadyAdded = false;
				if (!isSecond) {
					for (int j = 0; j < secondLevels.size() && !alreadyAdded; j++) {
						TLDSecondLevel second = secondLevels.get(j);
						if (second.name.equals(tld.name)) {
							alreadyAdded = true;
						}
					}
				}
				if (!isSecond && !alreadyAdded) {
					r_tld.add(tld);
					secondLevels.addAll(tld.secondLevels);
				}
			}
		} catch (Exception e) {
			showError(e);
		}
		Collections.sort(r_tld, new ComparatorTLD());
		Debug.logDB("filterTld", startTime);
		return r_tld;
	}

	/**
	 * Shows one row per TLD plus a last row with the price tip. getItem returns null, so the click
	 * listeners look up tlds by position instead.
	 */
	public class PriceListAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * Observer registration is ignored, so notifyDataSetChanged would not reach the ListView;
		 * the fragment attaches a new adapter whenever tlds changes.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			// one extra row for the price tip at the end
			return tlds.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (tlds.size() > position) {
				PriceListItemHolder holder;
				// A recycled view is reused only when it is a price row. A SingleItem tip row
				// carries no holder tag, so a fresh price row is inflated in its place.
				if ((convertView == null) || (convertView instanceof SingleItem)) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_price, null, false);
					holder = new PriceListItemHolder();
					holder.tl_second = (TableLayout) convertView.findViewById(R.id.tl_second);
					holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_tldlong);
					holder.tv_short = (TextView) convertView.findViewById(R.id.tv_tldshort);
					holder.tv_price = (TextView) convertView.findViewById(R.id.tv_tldPrice);
					holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_tld);
					convertView.setTag(holder);
				} else {
					holder = (PriceListItemHolder) convertView.getTag();
				}
				TLD tld = tlds.get(position);
				holder.fill(tld, getActivity());
				view = convertView;
			} else {
				// Any position at or past tlds.size() is the tip row, and it is built anew on
				// every call.
				view = new SingleItem(getActivity(), getString(R.string.price_tip));
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_pricelist;
	}

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_domaininfo_pricelist,
				container, false);
		listView = (ListView) view.findViewById(R.id.lv_pricelist);
		// onPostExecute replaces this listener with PriceListOnClickListener, which also skips the
		// tip row.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TLD tld = tlds.get(position);
				if (tld != null) {
					goToDomainInfoDetail(false, tld.id);
				}
			}
		});
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(true);
			if (!requestSend) {
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(false);
				}
			}
		}
		// The load starts on every view creation, and the adapter is attached only when the task
		// finishes.
		new PriceListTask().execute();
		return view;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.info_price);
	}

	@Override
	public void enableActions() {
	}

	@Override
	public void disableActions() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once tlds is loaded, for example when the fragment comes back into view, the info
		// request is sent again. requestSend is set so that onPostExecute does not send it a
		// second time.
		getActivity().setProgressBarIndeterminateVisibility(true);
		if (tlds != null) {
			CommunicationHandler.fetchGetTLDInfos(this, tlds, false);
			requestSend = true;
		}
	}

	@Override
	public void dataAvailable(Communication com, JSONObject data) {
		if (com == Communication.FETCH_TLD_INFOS) {
			try {
				// A new task reloads the list, while the adapter below is rebuilt at once over the
				// current tlds. The task's onPostExecute then attaches another adapter with the
				// reloaded data, and it sends no further request because requestSend is already
				// true.
				new PriceListTask().execute();
				if (getActivity() != null) {
					if (getActivity() != null) {
						getActivity().setProgressBarIndeterminateVisibility(false);
						listView.setAdapter(new PriceListAdapter());
						listView.setOnItemClickListener(new PriceListOnClickListener());
					}
				}
			} catch (Exception e) {
				showError(e);
			}
		}
	}

	@Override
	public void dataError(Exception e) {
		showError(e);
	}

	private class PriceListOnClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the last row is the price tip, not a TLD
			if (position >= tlds.size()) {
				return;
			}
			// Saves the first visible position in TempHandler before the detail view opens.
			TempHandler.setSavedListIndex(listView.getFirstVisiblePosition());
			TLD tld = tlds.get(position);
			goToDomainInfoDetail(false, tld.id);
		}
	}

	/**
	 * Orders TLDs by the text after the first dot, or by the whole name when there is no dot, so
	 * "co.uk" sorts as "uk", next to "uk" itself. The order is case-sensitive String order.
	 */
	private final class ComparatorTLD implements Comparator<TLD> {
		@Override
		public int compare(TLD lhs, TLD rhs) {
			String endsFirst = lhs.name;
			if (lhs.name.indexOf(".") != -1) {
				endsFirst = lhs.name.substring(lhs.name.indexOf(".") + 1);
			}
			String endsSecond = rhs.name;
			if (rhs.name.indexOf(".") != -1) {
				endsSecond = rhs.name.substring(rhs.name.indexOf(".") + 1);
			}
			return endsFirst.compareTo(endsSecond);
		}
	}
}
