/*
 * Shows one trademark search result as a list row with the searched domain, a description chosen
 * by the TLD, and either a spinner or a status for the result's progress. The SearchResult
 * constructor builds and draws the row, and the fragment calls redraw as responses arrive.
 */
package com.gardelor.view.fragment.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.tmp.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * List item in search that displays a trademark result. 
 */
public class TradeMarkResultItem extends SearchResultItem {

	private TextView tv_searchresult;
	private TextView tv_status;
	private TextView tv_trademark;
	private ProgressBar pb_progress;
	
	public TradeMarkResultItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TradeMarkResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeMarkResultItem(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and sets the fields that redraw needs; the other
	 * constructors leave them null.
	 */
	public TradeMarkResultItem(Context context, SearchResult result) {
		super(context);
		
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		this.result = result;
		
		view = LayoutInflater.from(context).inflate(R.layout.li_trademark_result, null, false);

		tv_trademark = (TextView)view.findViewById(R.id.tv_trademark_desc);
		tv_searchresult = (TextView) view.findViewById(R.id.tv_searchresult);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progess);
		
	    // The description comes from a string resource named after the TLD name. When none exists
	    // the identifier is 0 and the layout text stays.
	    int nameResourceID = context.getResources().getIdentifier(result.tld.name, "string", context.getApplicationInfo().packageName);
	    if (nameResourceID != 0) {
	      tv_trademark.setText(getResources().getString(nameResourceID));
	    }
		
	    redraw(new ArrayList<Card>());
	    
		this.addView(view);

	}
	
	@Override
	public void redraw(List<Card> cardItems) {
		
		tv_searchresult.setText(result.domain);
			
		switch (result.searchprogress) {
		case IN_PROGRESS:
			pb_progress.setVisibility(ProgressBar.VISIBLE);
			break;
		case FINISH:
			pb_progress.setVisibility(ProgressBar.GONE);
			addFlagIcon(tv_status);
			break;
		case NOT_STARTED:
			pb_progress.setVisibility(ProgressBar.VISIBLE);
			break;
		default:
				break;
		}
		
	}
}
