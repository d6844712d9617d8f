/*
 * Fills one price-list row from a TLD: its description, its name with a leading dot, a price text,
 * an icon, and a table with one row per second-level entry. fill first clears the table, so a
 * recycled row never keeps table rows from the TLD it showed before.
 */
package com.gardelor.view.fragment.domaininfo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDSecondLevel;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.utils.Util;

public class PriceListItemHolder {

	public TextView tv_desc;
	public TextView tv_short;
	public TextView tv_price;
	public TableLayout tl_second;
	public ImageView iv_icon;

	public void fill(TLD tld, Context context) {
		tl_second.removeAllViews();
		// The table stretches its columns only when there are second-level entries; otherwise it
		// is hidden.
		if (tld.secondLevels.size() != 0) {
			tl_second.setStretchAllColumns(true);
			tl_second.setVisibility(View.VISIBLE);
		} else {
			tl_second.setVisibility(View.GONE);
		}
		tv_desc.setText(tld.tldDescription);
		tv_short.setText("." + tld.name);
		// With a null price, tv_price is not set and keeps whatever text it had before. A zero
		// price shows the free text. Any other price is formatted and followed by a period: per
		// year by default, the month text for monthly prices, or the first-year text for promoted
		// TLDs, which overrides month.
		if (tld.price != null) {
			if (tld.price.doubleValue() == 0) {
				tv_price.setText(context.getString(R.string.kostenlos));
			} else {
				String price = Util.getPriceFromFloat(context.getResources(), tld.price);
				String period = "/ " + context.getString(R.string.year);
				if (tld.pricePeriod == PricePeriod.PricePeriodMonth)
					period = context.getString(R.string.month);
				if (tld.promoted)
					period = context.getString(R.string.frist_year);
				tv_price.setText(price + " " + period);
			}
		}
		// The icon is the drawable named after the last label of the name, so "co.uk" uses "uk".
		// When no drawable has that name, getIdentifier returns 0 and R.drawable.com is shown
		// instead.
		String name = tld.name;
		if (name.lastIndexOf(".") != -1) {
			name = name.substring(name.lastIndexOf(".") + 1);
		}
		int nameResourceID = context.getResources().getIdentifier(name, "drawable", context.getApplicationInfo().packageName);
		if (nameResourceID != 0) {
			iv_icon.setImageDrawable(context.getResources().getDrawable(nameResourceID));
		} else {
			iv_icon.setImageResource(R.drawable.com);
		}
		// Each second-level entry becomes one table row, with its dotted name in bold blue on the
		// left and its price right-aligned. The price follows the same free, year and month rules
		// as above, without the promoted case.
		for (TLDSecondLevel second : tld.secondLevels) {
			TableRow row = new TableRow(context);
			row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			TextView tv_name = new TextView(context);
			tv_name.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			tv_name.setText("." + second.name);
			tv_name.setTypeface(null, Typeface.BOLD);
			tv_name.setTextColor(context.getResources().getColor(R.color.blue));
			row.addView(tv_name);
			TextView tv_price_second = new TextView(context);
			tv_price_second.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			tv_price_second.setText(second.name);
			tv_price_second.setTypeface(null, Typeface.BOLD);
			tv_price_second.setGravity(Gravity.RIGHT);
			if (second.price != null) {
				if (second.price.doubleValue() == 0) {
					tv_price_second.setText(context.getString(R.string.kostenlos));
				} else {
					String price = Util.getPriceFromFloat(context.getResources(), second.price);
					String period = "/ " + context.getString(R.string.year);
					if (second.pricePeriod == PricePeriod.PricePeriodMonth)
						period = context.getString(R.string.month);
					tv_price_second.setText(price + " " + period);
				}
			}
			row.addView(tv_price_second);
			tl_second.addView(row);
		}
	}
}
