/*
 * Shows a list of additional services, each row with description and price, followed by one fixed
 * tip row. Each view creation starts a background task that loads the services, stores them in
 * services and installs a new adapter. The first task run to finish also sends a network fetch
 * with this fragment as its callback, and requestSend stops any later run from sending another.
 * When the fetch reply arrives, dataAvailable starts the task again so the reloaded list replaces
 * the one shown. The activity's progress spinner is switched on at view creation and off when the
 * reply comes.
 */
package com.gardelor.view.fragment.domaininfo;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.AdditionalService;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.search.SingleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdditionalServicesFragment extends UDAGFragment implements IDataAvailable {

	private View view;
	
	/**
	 * Set once the fetch request has been sent; it keeps later task runs from sending it again.
	 */
	private boolean requestSend;
	
	/**
	 * Assigned only in onPostExecute, before the fetch is sent, so it is set by the time
	 * dataAvailable builds an adapter from it.
	 */
	private List<AdditionalService> services;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_additionalservices, container, false);
		
		if (getActivity() != null)
		{
			getActivity().setProgressBarIndeterminateVisibility(true);
			// Once the request has gone out, for example when the view is built again, the spinner
			// just switched on is turned off, because this task run will not send a new request.
			if (requestSend)
			if (getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(false);
		}
		
		// The adapter is set only when this task finishes, so the list stays empty until then.
		new AdditonalServiceListTask().execute();
		
		return view;
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.info_price_additionalservice);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_additionalservices;
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		if (identifier == Communication.FETCH_ADDITIONAL_SERVICES)
		{
			try
			{			
				// Reloads the list in the background so the fetched data is shown; its
				// onPostExecute sets another fresh adapter but does not fetch again, because
				// requestSend is already set.
				new AdditonalServiceListTask().execute();
				
				if (getActivity() != null)
				if (getActivity() != null)
				{
					getActivity().setProgressBarIndeterminateVisibility(false);
					
					ListView listView = (ListView)view.findViewById(R.id.lv_additionalservices);
					listView.setAdapter(new AdditionalServicesListAdapter());
				}
			}
			catch (Exception e)
			{
				showError(e);
			}
		}
	}

	@Override
	public void dataError(Exception e) {
		showError(e);
	}

	@Override
	public void enableActions() {
	}

	@Override
	public void disableActions() {
	}
	
	/**
	 * Shows every service and then one extra tip row. With no services only the tip row appears.
	 * All rows are disabled and the observer hooks do nothing, so new data is shown by setting a
	 * new adapter, not by notifying this one.
	 */
	public class AdditionalServicesListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// Three services give four rows: positions 0 to 2 are services and position 3 is the
			// tip.
			return services.size()+1;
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
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (services.size() > position)
			{
				AdditionalServiceListItemHolder holder;
				// A recycled tip row carries no holder in its tag, so a new service row is
				// inflated in its place.
				if (convertView == null || convertView instanceof SingleItem)
				{
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_additionalservice, null, false);
					
					holder = new AdditionalServiceListItemHolder();
					holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_description);
					holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
					
					convertView.setTag(holder);
				}else
					holder = (AdditionalServiceListItemHolder)convertView.getTag();
				
				AdditionalService service = services.get(position);
				holder.fill(service, getActivity());
			}else
				convertView = new SingleItem(getActivity(), getString(R.string.price_tip));
			
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
	}
	
	/**
	 * Loads the services off the UI thread. Any exception is reported and an empty list is used
	 * instead.
	 */
	private class AdditonalServiceListTask extends AsyncTask<Void, Void, List<AdditionalService>>
	{
		@Override
		protected List<AdditionalService> doInBackground(Void... params) {
			List<AdditionalService> additionalServices;
			
			try
			{
				additionalServices = AdditionalService.getAdditionalServices();	
			}
			catch (Exception e)
			{
				showError(e);
				additionalServices = new ArrayList<AdditionalService>();
			}
			
			return additionalServices;
		}
		
		@Override
		protected void onPostExecute(List<AdditionalService> result) {
			super.onPostExecute(result);
			
			services = result;
			
			ListView listView = (ListView)view.findViewById(R.id.lv_additionalservices);
			listView.setAdapter(new AdditionalServicesListAdapter());
			
			// Only the first finished load sends the network fetch, and its reply comes back
			// through dataAvailable.
			if (!requestSend)
			{
				CommunicationHandler.fetchAdditionalServices(AdditionalServicesFragment.this);
				requestSend = true;
			}
		}
	}
}
