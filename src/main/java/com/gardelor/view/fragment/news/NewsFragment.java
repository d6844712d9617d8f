/*
 * Lists all locally stored news and opens the detail view for a tapped entry by its newsId. The
 * list is read in onCreateViewE and read again in onResume. This way changes made elsewhere, such
 * as the read flag set by the detail view, show up when the fragment returns. The inner adapter
 * draws rows from the shared newsItems field through NewsListItemHolder.
 */
package com.gardelor.view.fragment.news;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.News;
import com.gardelor.view.fragment.UDAGFragment;

import java.sql.SQLException;
import java.util.List;

public class NewsFragment extends UDAGFragment {

	/**
	 * Read at call time by the adapter and the click handler, so both see the list that onResume
	 * puts in its place.
	 */
	private List<News>						newsItems;	
	private View									view;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_news, container, false);
		
		newsItems = News.getNews();
		ListView newsList = (ListView)view.findViewById(R.id.lv_news);
		NewsListAdapater adapater = new NewsListAdapater();
		newsList.setAdapter(adapater);
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		            {
		            	// Positions index straight into newsItems because rows are drawn in list
		            	// order.
		            	News news = newsItems.get(position);
		            	goToNewsDetail(false,news.newsId);
		            }
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Neuladen
		ListView newsList = (ListView)view.findViewById(R.id.lv_news);
		// The view is set because onCreateViewE runs before onResume.
		if (newsList != null) {
			try {
				newsItems = News.getNews();
			} catch (SQLException e) {
				// On a database failure the previous list is kept and still redrawn.
				super.showError(e);
			}
			// Check if an adapter is set...
			BaseAdapter adapter = (BaseAdapter) newsList.getAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
				// The adapter ignores observer registration, so invalidateViews is what makes the
				// visible rows rebind.
				newsList.invalidateViews();
			}
		}
	}
	
	@Override
	public String getFragmentTitle() {
		return this.getString(R.string.news);
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_news;
	}
	
	/**
	 * Row count and contents come from the outer newsItems; getItem returns null, so callers read
	 * newsItems directly.
	 */
	public class NewsListAdapater extends BaseAdapter {

		@Override
		public int getCount() {
			return newsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, consistent with hasStableIds returning false.
			return position;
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
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsListItemHolder holder = null;
			// Rows are inflated once and carry their holder as a tag; recycled rows reuse it, so
			// fill must rewrite each view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_news, null, false);
				holder = new NewsListItemHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_news_title);
				holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_news_detail);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_news_date);
				convertView.setTag(holder);
			} else {
				holder = (NewsListItemHolder) convertView.getTag();
			}
			
			final News news = newsItems.get(position);
			holder.fill(getActivity(), news);
			
			return convertView;
		}
		
	}
}
