/*
 * Draws one row of the domain search list: the domain with its TLD in bold, then either a spinner
 * while the row waits, or a status icon, an in-card mark and a price once its search has finished.
 * The constructor taking a SearchResult inflates li_search_result, keeps its sub-layouts and draws
 * once; SearchResultFragment calls redraw again with fresh cards whenever a reply arrives. Only
 * that constructor sets the fields redraw needs.
 */
package com.gardelor.view.fragment.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.Card;
import com.gardelor.model.data.tmp.SearchResult;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.model.enums.SearchProgress;
import com.gardelor.model.enums.SearchStatus;
import com.gardelor.utils.Util;

import java.util.List;

public class SearchResultItem extends RelativeLayout {
	private Context context;
	private LinearLayout ll_left, ll_right,ll_right2;
	private ImageView arrow, iv_card;

	protected View view;
	protected SearchResult result;


	public SearchResultItem(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SearchResultItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchResultItem(Context context) {
		super(context);
	}

	public SearchResultItem(Context context, SearchResult result,
			List<Card> cardItems) {
		super(context);

		// AbsListView.LayoutParams because the row is handed straight to a ListView.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		this.context = context;
		this.result = result;

		// Inflated without a parent and added as the only child after the first redraw.
		view = LayoutInflater.from(context).inflate(
				R.layout.li_search_result, null, false);

		ll_left = (LinearLayout) view.findViewById(R.id.ll_left);

		ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
		ll_right2 = (LinearLayout) view.findViewById(R.id.ll_right2);
		arrow = (ImageView) view.findViewById(R.id.iv_arrow);

		iv_card = (ImageView) view.findViewById(R.id.iv_incard);
		redraw(cardItems);

		addView(view);

	}

	/**
	 * Rebuilds the left and right containers from the current progress and status; ll_right2 is
	 * only shown or hidden, never cleared. cardItems may be null when the fragment failed to load
	 * cards; the card check then throws and is only logged.
	 */
	public void redraw(List<Card> cardItems) {

		ll_left.removeAllViews();
		ll_right.removeAllViews();

		// Domainname
		TextView tv_name = new TextView(context);
		tv_name.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// e.g. domain example and TLD de show example with a bold .de.
		tv_name.setText(Html.fromHtml(result.domain + "<b>."
				+ result.tld.name + "</b>"));
		tv_name.setTextSize(14);
		tv_name.setTextColor(getResources().getColor(R.color.black));
		tv_name.setGravity(Gravity.CENTER_VERTICAL);
		ll_left.addView(tv_name);

		iv_card.setVisibility(View.INVISIBLE);
		switch (result.searchprogress) {
			case NOT_STARTED :
			case IN_PROGRESS :

				ll_right2.setVisibility(View.GONE);
				// Rows still waiting get a fixed height of 60 pixels.
				tv_name.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 60));
				addSpinner(ll_right);

				arrow.setVisibility(View.GONE);
				break;
			case FINISH :

				ll_right2.setVisibility(View.VISIBLE);
				try {

					for (Card item : cardItems) {
						// The mark shows when any card's domainname equals the full name, e.g.
						// example.de.
						if (item.domainname.equals(result.domain
								+ "." + result.tld.name))
							iv_card.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				addFlagIcon(ll_left);
				addPriceLabel(ll_right);
				break;

			default :
				break;
		}
	}

	/**
	 * A null price leaves the label empty but still adds it. 0 shows kostenlos; otherwise the
	 * formatted price gets a slash and the year text, the month text alone for monthly prices, or
	 * for promoted rows the frist_year text with an asterisk, which overrides both.
	 */
	private void addPriceLabel(LinearLayout container) {

		TextView tv_price = new TextView(context);
		tv_price.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		if (result.price != null) {
			if (result.price == 0) {
				tv_price.setText(context.getString(R.string.kostenlos));
			} else {
				String price = Util.getPriceFromFloat(context.getResources(),
						result.price);
				String period = "/ "
						+ context.getString(R.string.year);
				if (result.priceperiod == PricePeriod.PricePeriodMonth) {
					period = context.getString(R.string.month);
				}

				if (result.promoted) {
					period = context.getString(R.string.frist_year) + " *";
				}

				tv_price.setText(price + " " + period);
			}
		}

		tv_price.setTextSize(14);
		tv_price.setTextColor(getResources().getColor(R.color.black));
		tv_price.setGravity(Gravity.RIGHT);
		container.addView(tv_price);

	}

	/**
	 * Shows the detail arrow and adds a label filled by the TextView overload below.
	 */
	private void addFlagIcon(LinearLayout container) {

		TextView tv_image = new TextView(context);
		tv_image.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			
			arrow.setVisibility(View.VISIBLE);
			addFlagIcon(tv_image);

		container.addView(tv_image);

	}

	/**
	 * Maps the status to an icon text and colour; FREE also paints the whole row green, and other
	 * statuses leave the label empty.
	 */
	protected void addFlagIcon(TextView tv_status) {
		switch (result.searchstatus) {
			case FREE :
				tv_status.setText(R.string.icon_frei);
				tv_status.setTextColor(getResources().getColor(
						R.color.green_full));
				tv_status.setTypeface(null, Typeface.BOLD);
				view.setBackgroundColor(getResources().getColor(R.color.green));
				break;
			case PREORDERED :
			case RESERVED :
				tv_status.setText(R.string.icon_vorbestellt);
				tv_status.setTextColor(getResources().getColor(R.color.orange));
				tv_status.setTypeface(null, Typeface.BOLD);
				break;
			case NOT_ALLOWED :
			case SYNTAX_ERROR :
				tv_status.setText(R.string.icon_fehler);
				tv_status.setTextColor(getResources().getColor(R.color.red));
				tv_status.setTypeface(null, Typeface.BOLD);
				break;
			case REGISTERED :
				tv_status.setText(R.string.icon_belegt);
				tv_status.setTextColor(getResources().getColor(R.color.red));
				tv_status.setTypeface(null, Typeface.BOLD);
				break;
			default :
				break;
		}
	}

	private void addSpinner(LinearLayout container) {
		// The progressbar dimension in pixels sets both width and height, giving a square spinner.
		float ht_px = getResources().getDimensionPixelSize(R.dimen.progressbar);

		ProgressBar bar = new ProgressBar(context, null,
				android.R.attr.progressBarStyle);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) ht_px,
				(int) ht_px);

		bar.setLayoutParams(lp);
		container.addView(bar);
	}


}
