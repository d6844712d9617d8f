/*
 * Lists the services of the TLD selected in TempHandler, setting a new adapter on each resume. The
 * adapter copies the services once, dropping the entry named "Reaktivierungsgebühr" unless its
 * status is POSSIBLE. It fills each row through ServiceListItemHolder.
 */
package com.gardelor.view.fragment.domaininfo;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDService;
import com.gardelor.model.enums.TLDServiceStatus;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DomainInfoDetailServicesFragment extends UDAGFragment {

	private View view;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_domaininfo_detail_services, container, false);
		
		return view;
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.domaininfo);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TLD tld = TempHandler.getSelectedTLD();
		ListView listView = (ListView)view.findViewById(R.id.lv_services);
		listView.setAdapter(new ServiceListAdapter(tld.services));
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfo_details_services;
	}
	
	private class ServiceListAdapter implements ListAdapter
	{
		/**
		 * This filtered copy is built once in the constructor, so later changes to the TLD's
		 * collection appear only when a new adapter is set.
		 */
		private List<TLDService> services = new ArrayList<TLDService>();
		
		public ServiceListAdapter(Collection<TLDService> list_services)
		{
			for(TLDService service : list_services) {
				// Every other name is kept whatever its status. A "Reaktivierungsgebühr" entry
				// with any status other than POSSIBLE is skipped.
				if (service.name.equals("Reaktivierungsgebühr") && (service.status == TLDServiceStatus.POSSIBLE)) {
					services.add(service);
				} else if (!service.name.equals("Reaktivierungsgebühr")){
					services.add(service);
				}
			}
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return services.size();
		}

		@Override
		public Object getItem(int position) {
			return services.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The service's own id is used as the row id.
			return services.get(position).id;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceListItemHolder holder;
			// A row is inflated only when none is recycled, and its views are cached in a holder
			// stored as the row's tag. A recycled row reuses that holder.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_service, null, false);
				
				// Each new row gets full width and the list-cell height from resources, converted
				// to pixels.
				float ht_px = getResources().getDimensionPixelSize(R.dimen.list_cell_height);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) ht_px));
				
				holder = new ServiceListItemHolder();
				
				holder.tv_title = (TextView)convertView.findViewById(R.id.tv_service_title);
				holder.iv_service = (ImageView)convertView.findViewById(R.id.iv_service);
				holder.btn_info = (Button)convertView.findViewById(R.id.btn_service_info);
				
				convertView.setTag(holder);
			}else
				holder = (ServiceListItemHolder)convertView.getTag();
			
			TLDService service = services.get(position);
			holder.fill(getActivity(), service);
			
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
		
	}
}
