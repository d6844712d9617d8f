/*
 * Shows the domain search results for the last saved search key and section, and checks each row's
 * availability against the server in blocks. SearchInitTask turns the key into one SearchResult
 * per TLD, binds them to SearchResultListAdapater and calls startSearch. startSearch runs
 * SearchPrepareTask, which marks the next block IN_PROGRESS, posts another startSearch and sends
 * that block to CommunicationHandler, so passes repeat until no open rows remain. Replies arrive
 * in dataAvailable or dataError, which update the rows and redraw every SearchResultItem kept in
 * drawViews.
 */
package com.gardelor.view.fragment.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.AppState;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.data.tmp.SearchResult;
import com.gardelor.model.enums.SearchProgress;
import com.gardelor.model.enums.SearchSection;
import com.gardelor.model.enums.SearchStatus;
import com.gardelor.model.enums.TLDCategoryID;
import com.gardelor.model.exception.VerifyEMailException;
import com.gardelor.view.fragment.UDAGFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends UDAGFragment implements IDataAvailable {

	private ListView searchResultList;
	/**
	 * Created anew in SearchInitTask.onPostExecute and null until then, so SearchPrepareTask falls
	 * back to an empty row list while it is null.
	 */
	private SearchResultListAdapater listAdapter;
	private View view;
	/**
	 * Stays null if the load in onCreateViewE throws; dataAvailable and dataError reload it before
	 * each redraw.
	 */
	private List<Card> cardItems;
	/**
	 * Lets dataError report only the first failure after each startSearch call, which resets it;
	 * since every chained pass calls startSearch, one error can be shown per pass.
	 */
	private boolean errorShown;

	/**
	 * Every row view built by getView, in creation order, so replies can redraw them in place;
	 * created on the first data row, so it stays null while the list holds only the tip row.
	 */
	private List<SearchResultItem> drawViews;

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_search_result, container,
				false);
		// SearchInitTask.onPreExecute, started from initSearchItems below, turns the indicator on
		// again.
		getActivity().setProgressBarIndeterminateVisibility(false);

		// A failed card load is reported without stopping the view; rows then skip the in-card
		// mark.
		try {
			cardItems = Card.getAllItems(false);
		} catch (Exception err) {
			showError(err);
		}
		// Only builds the rows; the search itself starts from that task's onPostExecute.
		initSearchItems();

		Button btn_card = (Button) view.findViewById(R.id.btn_card);
		btn_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCard(false);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// view is null before onCreateViewE has run, so the badge update is skipped then.
		if (view != null) {
			try {
				Button btn_card = (Button) view.findViewById(R.id.btn_card);
				List<Card> items = Card.getAllItems(false);
				if (items.size() > 0) {
					// Picks a badge named after the card count, e.g. 3 cards give card_3;
					// getIdentifier returns 0 when no such drawable exists, which falls back to
					// card_x.
					int nameResourceID = getResources().getIdentifier(
							"card_" + items.size(), "drawable",
							getActivity().getApplicationInfo().packageName);
					if (nameResourceID != 0) {
						btn_card.setBackgroundResource(nameResourceID);
					} else {
						btn_card.setBackgroundResource(R.drawable.card_x);
					}
				} else {
					btn_card.setBackgroundResource(R.drawable.card_0);
				}

			} catch (Exception e) {
				showError(e);
			}

		}
	}

	/**
	 * Starts one search pass: an empty saved key shows the no_search_key message instead of
	 * querying, otherwise a SearchPrepareTask picks the next block of open rows.
	 */
	private void startSearch() {
		// Clear before load the view
		super.removeEmptyMessage(view, R.id.rl_content);
		errorShown = false;
		try {
			// A null key throws here and ends in showError.
			if (AppState.getAppState().lastSearchKey.length() == 0)
				super.showEmptyMessage(view, R.id.rl_content,
						getString(R.string.no_search_key));
			else {
				new SearchPrepareTask().execute();
			}
		} catch (Exception err) {
			showError(err);
		}
	}

	/**
	 * If reading AppState fails, rows are still built with the Top 20 section and an empty key,
	 * which yields no rows.
	 */
	private void initSearchItems() {
		// Search the Keywords from last search
		SearchSection searchSection = SearchSection.SearchSectionTop20;
		String searchKey = "";
		try {
			searchSection = AppState.getAppState().lastSearchSection;
			searchKey = AppState.getAppState().lastSearchKey;
		} catch (Exception err) {
			showError(err);
		}
		new SearchInitTask().execute(searchSection, searchKey);
	}

	/**
	 * drawViews is cleared so replies no longer redraw views of the old rows. startSearch runs
	 * here at once on the current adapter, and SearchInitTask calls it again once it installs the
	 * new one.
	 */
	public void reloadSearch() {

		if (drawViews != null)
			drawViews.clear();

		// Build the Search-Items
		initSearchItems();
		// Start the Search
		startSearch();
	}

	@Override
	public void disableActions() {
	}

	@Override
	public void enableActions() {
	}

	/**
	 * Each element of the result array goes to SearchResult.sync; a failing element is reported
	 * without stopping the others, then every drawn row is redrawn with freshly loaded cards.
	 */
	@Override
	public void dataAvailable(Communication identifier, JSONObject data) {
		// A reply without a result key changes nothing.
		if (data.has("result")) {
			JSONArray results = data.optJSONArray("result");
			for (int i = 0; i < results.length(); i++) {
				try {
					JSONObject resultOb = (JSONObject) results.get(i);
					SearchResult.sync(resultOb);

				} catch (Exception e) {
					super.showError(e);
				}

			}

			if (getActivity() != null) {

				listAdapter.notifyDataSetChanged();
				if (drawViews != null) {
					try {
						cardItems = Card.getAllItems(false);
						for (SearchResultItem view : drawViews) {
							view.redraw(cardItems);
						}
					} catch (Exception err) {
						showError(err);
					}

					// The spinner is hidden only when every row has reached FINISH; this check
					// runs only while drawViews exists.
					boolean loading = false;
					for (SearchResult result : listAdapter.getSearchItems()) {
						if (result.searchprogress != SearchProgress.FINISH)
							loading = true;
					}

					if (!loading && getActivity() != null)
						getActivity().setProgressBarIndeterminateVisibility(
								false);
				}
			}

		}

	}

	/**
	 * Besides reporting the error, marks every row FINISH with SYNTAX_ERROR so rows stop spinning
	 * and show the error icon; SearchPrepareTask counts such rows as open, so a later pass queries
	 * them again.
	 */
	@Override
	public void dataError(Exception error) {
		if (errorShown == false) {
			errorShown = true;
			// A VerifyEMailException gets a dismissible verify_email dialog instead of the generic
			// error.
			if (error instanceof VerifyEMailException) {
				if (getActivity() != null) {
					getActivity()
							.setProgressBarIndeterminateVisibility(false);
					enableActions();
				}
				buildDismissDialog(getResources()
						.getString(R.string.verify_email));

			} else
				showError(error);

			for (SearchResult result : listAdapter.getSearchItems()) {
				result.searchprogress = SearchProgress.FINISH;
				result.searchstatus = SearchStatus.SYNTAX_ERROR;

			}
			if (drawViews != null) {
				try {
					cardItems = Card.getAllItems(false);
					for (SearchResultItem view : drawViews) {
						view.redraw(cardItems);
					}
				} catch (Exception err) {
					showError(err);
				}
			}
		}
	}

	/**
	 * Builds its own row views and keeps no item objects; one extra row at the end carries the
	 * price tip.
	 */
	public class SearchResultListAdapater extends BaseAdapter {

		private List<SearchResult> searchItems;

		public SearchResultListAdapater(List<SearchResult> searchItems) {
			this.searchItems = searchItems;
		}

		public List<SearchResult> getSearchItems() {
			return this.searchItems;
		}

		@Override
		public int getCount() {
			// One entry more than the rows for the trailing tip row, e.g. 20 results give 21, so
			// the count is never below 1.
			return searchItems.size() + 1;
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
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position equal to the row count is the tip row.
			if (searchItems.size() <= position) {
				// Wenn wir hier sind ist Ende
				boolean promoted = false;
				for (SearchResult result : searchItems) {
					if (result.promoted == true) {
						promoted = true;
						break;
					}
				}
				String tip = getString(R.string.price_tip);
				// If any row is promoted, the tip becomes price_tip, a line break, then show_tip.
				if (promoted)
					tip += "\n" + getString(R.string.show_tip);
				return new SingleItem(getActivity(), tip);
			} else {
				SearchResult result = searchItems.get(position);

				if (drawViews == null)
					drawViews = new ArrayList<SearchResultItem>();

				// Each call builds a fresh SearchResultItem rather than reusing convertView and
				// records it in drawViews.
				SearchResultItem view = new SearchResultItem(getActivity(),
						result, cardItems);
				drawViews.add(view);
				return view;
			}
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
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
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			// Matches getCount, which never returns 0.
			return false;
		}

	}

	/**
	 * Builds the rows on a worker thread and binds them on the UI thread. input must hold the
	 * SearchSection at index 0 and the key String at index 1.
	 */
	private class SearchInitTask extends
			AsyncTask<Object, Void, List<SearchResult>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected List<SearchResult> doInBackground(Object... input) {
			List<SearchResult> newSearchItems = new ArrayList<SearchResult>();
			// Suchsection
			SearchSection searchSection = (SearchSection) input[0];
			String searchKey = (String) input[1];

			// Wenn dies ein doman.tld Suchbegriff ist
			if (searchSection == SearchSection.SearchSectionTLD) {

				// Everything after the first dot is the TLD, e.g. example.co.uk gives co.uk; with
				// no dot indexOf is -1 and tldString is the whole key.
				String tldString = searchKey.substring(searchKey.indexOf(".") + 1);

				try {
					// Equal lengths mean no dot was found, so no row is made; a key like .de still
					// passes, with an empty domain name.
					if ((searchKey.length() - tldString.length()) != 0) {
						String domainname = searchKey.substring(0,searchKey.indexOf("."));
						
						// An unknown TLD gives null and leaves the list empty, which
						// SearchPrepareTask then reports with search_unkown_tld.
						TLD tld = TLD.getTLDByName(tldString);
						if (tld != null) {

							newSearchItems.add(SearchResult.getSearchResultByDomainname(domainname, tld.name));
						}
					}
				} catch (Exception err) {
					showError(err);
				}
			} else {

				try {
					List<TLD> tlds = new ArrayList<TLD>();
					// Each non-TLD section maps to one TLD category; any other section falls back
					// to Top 20.
					switch (searchSection) {
					case SearchSectionTop20:
						tlds = TLDCategory.getTLDsByCategory(
								TLDCategoryID.TOP20, true);
						break;
					case SearchSectionEuropa:
						tlds = TLDCategory.getTLDsByCategory(TLDCategoryID.EU,
								true);
						break;
					case SearchSectionWorld:
						tlds = TLDCategory.getTLDsByCategory(
								TLDCategoryID.WELT, true);
						break;
					case SearchSectionNTLD:
						tlds = TLDCategory.getTLDsByCategory(
								TLDCategoryID.NEUETLDS, true);
						break;
					default:
						tlds = TLDCategory.getTLDsByCategory(
								TLDCategoryID.TOP20, true);
						break;

					}
					// One row per TLD of the category, each using the whole key as domain; an
					// empty key yields no rows.
					for (TLD tld : tlds) {
						if (searchKey.length() != 0) {
							SearchResult result = SearchResult
									.getSearchResultByDomainname(searchKey,
											tld.name);
							newSearchItems.add(result);
						}
					}

				} catch (Exception err) {
					showError(err);
				}

			}

			return newSearchItems;
		}

		@Override
		protected void onPostExecute(List<SearchResult> items) {
			super.onPostExecute(items);
			// A detached fragment skips binding, the search start and the scroll restore below.
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);

				searchResultList = (ListView) view
						.findViewById(R.id.lv_search_result);
				listAdapter = new SearchResultListAdapater(items);
				searchResultList.setAdapter(listAdapter);
				searchResultList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int position, long id) {
								// Clicks on the trailing tip row (position equal to items.size())
								// are ignored.
								if (position < items.size()) {
									SearchResult result = items.get(position);
									TempHandler.setSearchResults(items);
									TempHandler.setClickedSearchResult(result);
									TempHandler
											.setSavedListIndex(searchResultList
													.getFirstVisiblePosition());
									goToSearchDetail(false);
								}
							}
						});

				// Runs only after the new adapter is set, since SearchPrepareTask reads its rows
				// from listAdapter.
				startSearch();
			}

			// Restores a scroll position saved on a row click once, then resets it; 0 means
			// nothing to restore, and an index past the new rows is ignored.
			if (getActivity() != null && TempHandler.getSavedListIndex() != 0
					&& TempHandler.getSavedListIndex() < items.size()) {
				searchResultList.setSelection(TempHandler.getSavedListIndex());
				TempHandler.setSavedListIndex(0);
			}

		}
	}

	/**
	 * Runs one pass: it picks the next block of open rows, sends them in one request and chains
	 * the next pass through startSearch.
	 */
	private class SearchPrepareTask
			extends
				AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The screen was left: the chain ends here.
			if (getActivity() == null)
				return null;
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			List<SearchResult> newSearchItems = new ArrayList<SearchResult>();

			List<SearchResult> searchItems = new ArrayList<SearchResult>();
			if (listAdapter != null) {
				searchItems = listAdapter.getSearchItems();
			}
			// A quarter of the rows, at least 1: 20 rows give blocks of 5, and 3 rows give 0,
			// which becomes 1.
			int blockSize = searchItems.size() / 4;
			if (blockSize == 0)
				blockSize = 1;

			int z = 0;
			for (int i = 0; i < searchItems.size() && z < blockSize; i++) {
				SearchResult result = searchItems.get(i);
				// Rows are picked in list order; a row is open if it was never queried or its last
				// query ended in SYNTAX_ERROR.
				if (result.searchprogress == SearchProgress.NOT_STARTED
						|| (result.searchprogress == SearchProgress.FINISH && result.searchstatus == SearchStatus.SYNTAX_ERROR)) {
					newSearchItems.add(result);
					z++;
				}
			}

			// Query the next block, then continue with the rest
			if (newSearchItems.size() > 0) {
				List<TLD> tlds = new ArrayList<TLD>();
				String domainname = "";

				// Rows built by SearchInitTask share one domain, so the last row's domain stands
				// for the block; marking them IN_PROGRESS keeps the next pass from picking them
				// again.
				for (SearchResult result : newSearchItems) {
					tlds.add(result.tld);
					domainname = result.domain;
					result.searchprogress = SearchProgress.IN_PROGRESS;
				}

				if (getActivity() != null) {
					// The next pass is posted to the UI thread, so it can start while this request
					// is still in flight.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getActivity()
									.setProgressBarIndeterminateVisibility(true);
							// Queues the next block from the UI thread; the chain ends when no
							// open rows are left.
							startSearch();
						}
					});
				}

				// Replies reach this fragment's dataAvailable or dataError.
				CommunicationHandler.fetchSearchDomains(SearchResultFragment.this, tlds, domainname);

			}

			// No rows at all, as after an unknown TLD or an empty category, show search_unkown_tld
			// and stop the spinner.
			if (searchItems.size() == 0 && getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showEmptyMessage(view, R.id.rl_content,
								getString(R.string.search_unkown_tld));
						getActivity().setProgressBarIndeterminateVisibility(
								false);
					}
				});
			}

			return null;
		}
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_search_result;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.search);
	}

}
