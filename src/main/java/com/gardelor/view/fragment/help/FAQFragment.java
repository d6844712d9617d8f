/*
 * Lists FAQ entries in one of three modes: search results when a search key is given, the children
 * of an entry when a parent id is given, or the top-level entries otherwise. Tapping an entry
 * opens its answer through goToFaqDetail when it has text, or drills down one level by passing its
 * id as the new parent. Only the top-level mode asks CommunicationHandler for fresh data in
 * onResume; the reply arrives in dataAvailable, which reloads the top-level entries and sets a new
 * adapter. The inner adapter reads the shared items field at call time, so items must be replaced
 * before a new adapter is set.
 */
package com.gardelor.view.fragment.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.api.Communication;
import com.gardelor.model.api.CommunicationHandler;
import com.gardelor.model.api.IDataAvailable;
import com.gardelor.model.data.FAQ;
import com.gardelor.model.enums.Device;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;
import com.gardelor.view.fragment.search.SearchFragment;

import java.util.List;

import org.json.JSONObject;

public class FAQFragment extends UDAGFragment implements IDataAvailable
{

	/**
	 * Extra and argument keys: k_search carries the search key and k_parent the parent entry id;
	 * FAQDetailFragment reads k_faqid.
	 */
	public static String k_parent = "parentid";
	public static String k_faqid = "faqid";
	public static String k_search = "search";
	
	private EditText et_search;
	private String parentid;
	private String search_key;
	private List<FAQ> items;
	/**
	 * Kept so dataAvailable can reach the list after the fetch; it stays null until the first
	 * onCreateViewE.
	 */
	private View view;

	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception
	{
		if(Util.getDevice(getActivity()) == Device.Tablet_7)
		{
			SearchFragment sf = (SearchFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.search_fragment);
			if(sf != null) sf.hideFully();
		}
		
		// falls es eine Suche war
		if(search_key == null) search_key = getActivity().getIntent().getStringExtra(k_search);
		// A value already held by the field wins; otherwise the intent extra is used, then the
		// fragment arguments, which may be absent.
		if(search_key == null && getArguments() != null) search_key = getArguments().getString(k_search);

		// pruefe ob eine parent_id übergeben wurde
		if(parentid == null) parentid = getActivity().getIntent().getStringExtra(k_parent);
		if(parentid == null && getArguments() != null) parentid = getArguments().getString(k_parent);

		view = inflater.inflate(R.layout.fragment_faq, container, false);
		
		et_search = (EditText) view.findViewById(R.id.et_searchkey);
		
		// A search key takes precedence over a parent id when choosing the entries; with both set,
		// search results are shown.
		if(search_key != null)
		{
			items = FAQ.getFAQsBySearch(search_key);
			et_search.setText(search_key);
		} else if(parentid != null)
		{
			items = FAQ.getFAQsForParentId(parentid);
		} else
		{
			items = FAQ.getTopLevelFAQ();
		}
		
		// Searches get their own empty message; dataAvailable removes the message once top-level
		// data arrives.
		if(items.size() == 0 && search_key != null)
		{
			showEmptyMessage(view, R.id.faq_list, getString(R.string.no_faq_entries_search));
		}
		else if(items.size() == 0)
		{
			showEmptyMessage(view, R.id.faq_list, getString(R.string.no_faq_entries));
		}

		TextView faq_title = (TextView) view.findViewById(R.id.faq_title);

		// For the title the order is reversed: a parent id shows that entry's title even during a
		// search, and in every other case the title is hidden.
		if(parentid != null)
		{
			FAQ faq = FAQ.getFAQById(parentid);
			faq_title.setText(faq.title);
		} else if(search_key != null)
		{
			faq_title.setVisibility(View.GONE);
		} else
		{
			faq_title.setVisibility(View.GONE);
		}

		ListView faqList = (ListView) view.findViewById(R.id.faq_list);
		faqList.setAdapter(new FAQListAdapter());
		faqList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				FAQ faq = items.get(position);
				// Entries with answer text are leaves; entries without it are categories, opened
				// as a new list with their id as parent and no search key.
				if(faq.faqText != null) {
					goToFaqDetail(false,faq.id);
				} else {
					goToFaq(false,null,faq.id);
				}
			}
		});

		Button search_btn = (Button) view.findViewById(R.id.btn_search);
		search_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Same empty-key dialog and keyboard handling as the detail screen's search
				// button.
				if(et_search.getText().length() == 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.no_search_key)).setCancelable(false).setNegativeButton(R.string.okay, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else
				{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					
					goToFaq(false,et_search.getText().toString());
				}
			}
		});

		
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the top-level list is refreshed from the server; search results and sub-lists start
		// no fetch.
		if(search_key == null && parentid == null)
		{
			getActivity().setProgressBarIndeterminateVisibility(true);
			CommunicationHandler.fetchFAQ(this);
		}
	}

	public void dataAvailable(Communication identifier, JSONObject data)
	{
		//falls der User die Activity schon wieder gecloset hat
		if(getActivity() == null) return;

		getActivity().setProgressBarIndeterminateVisibility(false);

		// If the view was never created, the new entries are picked up by getTopLevelFAQ at the
		// next onCreateViewE instead.
		if(view != null)
		{
			try
			{
				// Always reloads the top level, since that is the only mode in which onResume
				// starts a fetch.
				items = FAQ.getTopLevelFAQ();
				ListView faqList = (ListView) view.findViewById(R.id.faq_list);
				faqList.setAdapter(new FAQListAdapter());
				removeEmptyMessage(view, R.id.faq_list);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void dataError(Exception e)
	{
		//falls der User die Activity schon wieder gecloset hat
		if(getActivity() == null) return;

		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	private class FAQListAdapter implements ListAdapter
	{

		public FAQListAdapter()
		{

		}

		public boolean areAllItemsEnabled()
		{
			return true;
		}

		public boolean isEnabled(int position)
		{
			return true;
		}

		public void registerDataSetObserver(DataSetObserver observer)
		{

		}

		public void unregisterDataSetObserver(DataSetObserver observer)
		{

		}

		/**
		 * Reads items on every call, so the adapter follows whichever list the field currently
		 * holds.
		 */
		public int getCount()
		{
			return items.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused only if its holder recorded the same view type as this
			// position; otherwise a fresh row is inflated, because the two types use different
			// layouts.
			if(convertView != null)
			{
				FAQListItemHolder holder = (FAQListItemHolder) convertView.getTag();
				if(holder.getItemViewType() != getItemViewType(position))
				{
					convertView = null;
				}
			}
			
			if(convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getActivity());

				if(getItemViewType(position) == 0)
					convertView = inflater.inflate(R.layout.li_faq2, null, false);
				else
					convertView = inflater.inflate(R.layout.li_faq, null, false);

				FAQListItemHolder holder = new FAQListItemHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.faq_title);

				convertView.setTag(holder);
			}

			FAQListItemHolder holder = (FAQListItemHolder) convertView.getTag();
			FAQ faq = items.get(position);
			// The holder stores the type it was filled for, which the reuse check above reads on a
			// later call.
			holder.fill(faq, getItemViewType(position));

			return convertView;
		}

		public int getViewTypeCount()
		{
			return 2;
		}

		public boolean isEmpty()
		{
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			FAQ faq = items.get(position);
			// Child entries (with a parentid) get type 0 and the li_faq2 layout; top-level entries
			// get type 1 and li_faq.
			if(faq.parentid!=null) {
				return 0;
			} else {
				return 1;
			}
		}

	}
	
	public void disableActions() {
	}
	
	public void enableActions() {
		
	}
	
	// zu diesem View gehörige Informationen zurückgeben

	@Override
	public String getFragmentTitle() {
		return getString(R.string.faq);
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_faq;
	}

}
