/*
 * Shows a search key field and a list of per-TLD lookup results for the trademark or social
 * category, and drives the lookups. On creation the category id comes from the activity intent or
 * the fragment arguments. initSearchItems then builds one SearchResult per TLD of that category
 * for the lowercased key, and startSearch sends them to CommunicationHandler in batches. Responses
 * come back through dataAvailable or dataError, which update the shared searchItems and call
 * redraw on every row view recorded in drawViews. reloadSearch repeats the build-and-send sequence
 * after a new key is submitted.
 */
package com.gardelor.view.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.data.tmp.SearchResult;
import com.gardelor.model.enums.Device;
import com.gardelor.model.enums.SearchProgress;
import com.gardelor.model.enums.SearchStatus;
import com.gardelor.model.enums.TLDCategoryID;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that displays the search results and panel to change searchkey.
 */
public class SearchThirdResultFragment extends UDAGFragment implements IDataAvailable {

	/**
	 * Key of the int category id, read first from the host activity's intent extras and otherwise
	 * from this fragment's arguments.
	 */
	public static final String CatID = "catID";
	
	private View view;

	private Button btn_search;
	private TextView tv_categorie;
	private EditText et_searchkey;

	private SearchResultListAdapater listAdapter;
	private ListView searchResultList;
	/**
	 * One entry per TLD of the category for the current key, and empty when the key is empty. The
	 * adapter, the batching in startSearch and both response callbacks all read this list.
	 */
	private List<SearchResult> searchItems;
	private TLDCategory third;
	
	/**
	 * Set by the first dataError after a search starts, so later errors for the same search are
	 * not shown again; startSearch clears it.
	 */
	private boolean errorShown;
	
	/**
	 * Row views created by the adapter, kept so the response callbacks can call redraw on them. It
	 * is null until the first result row is drawn and is cleared on reload.
	 */
	private List<SearchResultItem> drawViews;
	
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		// On a 7-inch tablet the separate search fragment is hidden fully while this one is shown.
		if (Util.getDevice(getActivity()) == Device.Tablet_7) {
			SearchFragment sf = (SearchFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.search_fragment);
			if (sf != null) {
				sf.hideFully();
			}
		}
		
		int catid;
		// The intent extra wins when present, and a missing extra value there defaults to 0.
		if (getActivity().getIntent().hasExtra(SearchThirdResultFragment.CatID)) {
			catid = getActivity().getIntent().getIntExtra(SearchThirdResultFragment.CatID, 0);
		} else {
			catid = getArguments().getInt(SearchThirdResultFragment.CatID);
		}
		
		third = TLDCategory.getTLDCategoryById(catid);
		
		view = inflater.inflate(R.layout.fragment_search_third_result, container, false);
		
		getActivity().setProgressBarIndeterminateVisibility(false);
		
		btn_search = (Button)view.findViewById(R.id.btn_search);
		tv_categorie = (TextView) view.findViewById(R.id.tv_searchSection);
		
		et_searchkey = (EditText) view.findViewById(R.id.et_searchkey);
		et_searchkey.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				
				// Only the keyboard's search action triggers a reload; other actions return false
				// so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				    btn_search.requestFocus();
					reloadSearch();
				    handled = true;
				}
				return handled;
			}
		});
		
		if (AppState.getAppState().lastSearchKey != null && AppState.getAppState().lastSearchKey.length() > 0) {
			et_searchkey.setText(AppState.getAppState().lastSearchKey);
		}

		et_searchkey.setText(AppState.getAppState().lastSearchKey);

		
		// The section description is set only for the trademark and social categories; other
		// categories keep the layout's text.
		if (third.cat_id == TLDCategoryID.TRADEMARKS) {
			tv_categorie.setText(R.string.brands_search_des);
		}
		
		if (third.cat_id == TLDCategoryID.SOCIAL) {
			tv_categorie.setText(R.string.social_search_des);
		}
		
		searchItems = new ArrayList<SearchResult>();
		// Items are built from the restored key and their lookups are sent right away; the adapter
		// created below reads this same list.
		initSearchItems();
		
		startSearch();
		
		searchResultList = (ListView) view.findViewById(R.id.lv_search_result);
		listAdapter = new SearchResultListAdapater();
		
		searchResultList.setAdapter(listAdapter);
		// Rows take clicks only in the trademark category, which matches the adapter's isEnabled.
		if (third.cat_id == TLDCategoryID.TRADEMARKS) {
			searchResultList.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String url = "https://www.tulex.de/landing-page-ud-mscan";
					// Result rows open the landing page with that row's domain as the search term.
					// Footer rows, at positions at or past the result count, open it without one.
					if (position < searchItems.size()) {
						url = "http://www.tulex.de/landing-page-ud-mscan?search_term=" + searchItems.get(position).domain;
					}
					
					Intent i = new Intent(Intent.ACTION_VIEW);
				    i.setData(Uri.parse(url));
				    startActivity(i);
				}
			});		
		}
		
		btn_search.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				btn_search.requestFocus();
				reloadSearch();
			}
		});
		
		return view;
	}

	/**
	 * Sends every NOT_STARTED item in batches. Each pass takes up to blockSize of them, marks them
	 * IN_PROGRESS, sends one request with their TLDs, then calls itself until a pass finds none.
	 * Marking items before the recursive call is what lets the next pass pick new ones.
	 */
	private void startSearch() {
		this.errorShown = false;
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(et_searchkey.getWindowToken(), 0);
		
	    List<SearchResult> newSearchItems = new ArrayList<SearchResult>();
	    
	    // The batch size is a seventh of the item count, at least 1. For 20 items it is 2, giving
	    // 10 requests; for 15 it is 2, giving 8 requests with one item in the last; for 6 or fewer
	    // it is 1, one request per item.
	    int blockSize = searchItems.size() / 7;
	    if (blockSize == 0) {
	    	blockSize = 1;
	    }
    	int z = 0;
	    
		// Each pass scans from the start, skips items already sent, and stops once the batch is
		// full.
		for (int i = 0; i < searchItems.size(); i++) {
	    	if (z < blockSize) {
	    		SearchResult result = searchItems.get(i);
	    		if (result.searchprogress == SearchProgress.NOT_STARTED) {
	    			newSearchItems.add(result);
	    			z++;
	    		}
	    	} else {
	    		break;
	    	}
	    }
		
		if (newSearchItems.size() > 0) {
		
			List<TLD> tlds = new ArrayList<TLD>();
			// domainname ends up as the domain of the batch's last item and is sent along with all
			// of the batch's TLDs.
			String domainname = "";
			
			for (SearchResult result: newSearchItems) {
				tlds.add(result.tld);
				domainname = result.domain;
				result.searchprogress = SearchProgress.IN_PROGRESS;
			}
			
			// The indeterminate spinner stays on until dataAvailable sees every item finished.
			getActivity().setProgressBarIndeterminateVisibility(true);
			CommunicationHandler.fetchSearchDomains(this, tlds, domainname);			
			
			startSearch();
		}
	}

	/**
	 * Rebuilds searchItems from the field text, lowercased. An empty field leaves the list empty,
	 * so startSearch then sends nothing. A lookup failure is shown as an error and keeps the items
	 * added so far.
	 */
	private void initSearchItems() {
		searchItems.clear();
		
		String searchKey = et_searchkey.getText().toString().toLowerCase();
		
		try {
			List<TLD> tlds = new ArrayList<TLD>();
			tlds = TLDCategory.getTLDsByCategory(third.cat_id, true);
			for (TLD tld: tlds) {
				if (searchKey.length() != 0) {
					SearchResult result = SearchResult.getSearchResultByDomainname(searchKey, tld.name);
					searchItems.add(result);
				}
			}
		} catch (Exception e) {
			super.showError(e);
		}

	}
	

	/**
	 * Runs after a new key is submitted. It drops the recorded row views and installs a fresh
	 * adapter so the list builds its rows anew, then rebuilds and sends the items.
	 */
	public void reloadSearch() {
		if (drawViews != null) {
			drawViews.clear();
		}
		listAdapter = new SearchResultListAdapater();	
		searchResultList.setAdapter(listAdapter);
		
		initSearchItems();
		startSearch();
	}

	/**
	 * Reads searchItems directly by position. getItem returns null, and each getView call builds a
	 * new row without reusing convertView.
	 */
	public class SearchResultListAdapater extends BaseAdapter {

		@Override
		public int getCount() {
			// Trademark lists get two footer rows after the results and other categories get one,
			// so even 0 results still show the footers.
			if (third.cat_id == TLDCategoryID.TRADEMARKS) {
				return searchItems.size() + 2;
			} else {
				return searchItems.size() + 1;
			}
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
		public int getViewTypeCount() {
			return 1;
		}

		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
					
			// Positions below the result count are result rows, and each one built is recorded in
			// drawViews.
			if (searchItems.size() > position) {
				SearchResult result = searchItems.get(position);
				
				if (drawViews == null) {
					drawViews = new ArrayList<SearchResultItem>();
				}
								
				if (third.cat_id == TLDCategoryID.SOCIAL) {
					v = new SocialResultItem(getActivity(), result);
				} else if (third.cat_id == TLDCategoryID.TRADEMARKS) {
					v = new TradeMarkResultItem(getActivity(), result);
				}
				
				drawViews.add((SearchResultItem)v);
				
			} else {
				if (third.cat_id == TLDCategoryID.TRADEMARKS) {
					// For trademarks the first footer row, at position equal to the result count,
					// shows the provider text and the second shows the no-warranty text; other
					// categories have only the no-warranty row.
					if (searchItems.size() == position) {
						v = new SingleItem(getActivity(), getString(R.string.tulex));
					} else {
						v = new SingleItem(getActivity(), getString(R.string.no_warranty));	
					}
					
				} else {
					v = new SingleItem(getActivity(), getString(R.string.no_warranty));
				}
			}
			
			return v;
		}

		public boolean isEmpty() {
			return false;
		}

		/**
		 * Observer registration does nothing here, so rows change only through redraw on the
		 * recorded views or through a new adapter.
		 */
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		public boolean areAllItemsEnabled() {
			return third.cat_id == TLDCategoryID.TRADEMARKS ? true : false;
		}

		/**
		 * A row is enabled only in the trademark category.
		 */
		public boolean isEnabled(int position) {
			return third.cat_id == TLDCategoryID.TRADEMARKS ? true : false;
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		if (data.has("result")) {
			JSONArray results = data.optJSONArray("result");
			for (int i = 0; i < results.length(); i++) {
				try {
					JSONObject resultOb = (JSONObject)results.get(i);
					SearchResult.sync(resultOb);	
				}
				catch (Exception e) {
					super.showError(e);
				}
			}
			
			listAdapter.notifyDataSetChanged();
			// drawViews is null until the first row is drawn; a response arriving before that has
			// no rows to redraw.
			for (SearchResultItem view: drawViews == null ? new ArrayList<SearchResultItem>() : drawViews) {
				view.redraw(new ArrayList<Card>());
			}
			
			// loading is true while any item is unfinished, so the spinner stops only once every
			// item reaches FINISH.
			boolean loading = false;
			for (SearchResult result: searchItems) {
				if (result.searchprogress != SearchProgress.FINISH) {
					loading = true;
				}
			}
			
			if (loading == false) {
				// getActivity is checked because the response can arrive after the fragment has
				// left its activity.
				if (getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	}
	
	@Override
	public void dataError(Exception e) {
		if (errorShown == false) {
			this.errorShown = true;
			
			if (e instanceof VerifyEMailException) {
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(false);
					enableActions();
				}
				buildDismissDialog(getResources().getString(R.string.verify_email));
			}
			else {
				super.showError(e);
			}
			
			// Every item is marked FINISH with SYNTAX_ERROR so its row stops showing progress, and
			// then the recorded rows are redrawn.
			for (SearchResult res: searchItems) {
				res.searchprogress = SearchProgress.FINISH;
				res.searchstatus = SearchStatus.SYNTAX_ERROR;
			}
			
			if (drawViews != null) {
				for (SearchResultItem view: drawViews) {
					view.redraw(new ArrayList<Card>());
				}
			}
		}
	}
	
	@Override
	public void disableActions() {
		// Greys out and disables the search button; enableActions restores it with white text.
		btn_search.setEnabled(false);
		btn_search.setTextColor(getResources().getColor(R.color.light_grey));
	}

	@Override
	public void enableActions() {
		btn_search.setEnabled(true);
		btn_search.setTextColor(Color.WHITE);
	}

	@Override
	public String getFragmentTitle() {
		// The title is empty while the category is unknown or when it is neither trademark nor
		// social.
		if (third != null) {
			if (third.cat_id == TLDCategoryID.TRADEMARKS) {
				return getString(R.string.markensuche);
			} else if (third.cat_id == TLDCategoryID.SOCIAL) {
				return getString(R.string.socialsuche);
			}
		}
		
		return "";
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_search_result_third;
	}
}
