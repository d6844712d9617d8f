/*
 * Shows one social search result as a list row with the searched domain, the network's icon and
 * name, and either a spinner or a status for the result's progress. The constructor that takes a
 * SearchResult inflates the row, fills in the icon and name, and draws the first state. The
 * fragment calls redraw again as responses change the result.
 */
package com.gardelor.view.fragment.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.tmp.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * List item in search that displays a result of social search.
 */
public class SocialResultItem extends SearchResultItem {

	private TextView tv_searchresult;
	private TextView tv_status;
	private TextView tv_socialname;
	private ImageView iv_social;
	private ProgressBar pb_progress;
	
	public SocialResultItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SocialResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SocialResultItem(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and sets the fields that redraw needs; the other
	 * constructors leave them null.
	 */
	public SocialResultItem(Context context, SearchResult result) {
		super(context);
		
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		this.result = result;
		
		view = LayoutInflater.from(context).inflate(R.layout.li_social_result, null, false);

		iv_social = (ImageView)view.findViewById(R.id.iv_social);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_searchresult = (TextView) view.findViewById(R.id.tv_searchresult);
		
		tv_socialname = (TextView) view.findViewById(R.id.tv_socialname);
		
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progess);
		
	    // The icon and display name are looked up as drawable and string resources named after the
	    // TLD name. getIdentifier returns 0 when no such resource exists, and the layout default
	    // is then kept.
	    int nameResourceID = context.getResources().getIdentifier(result.tld.name, "drawable", context.getApplicationInfo().packageName);
	    if (nameResourceID != 0) {
	      iv_social.setImageDrawable(getResources().getDrawable(nameResourceID));
	    }
	    
	    nameResourceID = context.getResources().getIdentifier(result.tld.name, "string", context.getApplicationInfo().packageName);
	    if (nameResourceID != 0) {
	      tv_socialname.setText(getResources().getString(nameResourceID));
	    }
	    
	    // redraw runs before the row is added, so its first draw already matches the result's
	    // progress.
	    redraw(new ArrayList<Card>());
	    
		this.addView(view);

	}
	
	@Override
	public void redraw(List<Card> cardItems) {
		
		tv_searchresult.setText(result.domain);
			
		switch (result.searchprogress) {
		case IN_PROGRESS:
			tv_socialname.setVisibility(LinearLayout.INVISIBLE);
			pb_progress.setVisibility(ProgressBar.VISIBLE);
			break;
		case FINISH:
			tv_socialname.setVisibility(LinearLayout.VISIBLE);
			pb_progress.setVisibility(ProgressBar.GONE);
			addFlagIcon(tv_status);
			break;
		case NOT_STARTED:
			tv_socialname.setVisibility(LinearLayout.INVISIBLE);
			pb_progress.setVisibility(ProgressBar.VISIBLE);
			break;
		default:
				break;
		}
		
	}
}
