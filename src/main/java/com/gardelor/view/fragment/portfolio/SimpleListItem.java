/*
 * Builds a fixed-height list row that shows one text label from the li_simple layout, for use
 * inside a ListView adapter.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;

public class SimpleListItem extends LinearLayout {

	private View view;

	/**
	 * With this and the next constructor no label layout is inflated, so the row stays empty.
	 */
	public SimpleListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleListItem(Context context) {
		super(context);
	}

	public SimpleListItem(Context context, String label) {
		super(context);

		// The pixel size is an int; it is held as a float and cast back, which loses nothing.
		float ht_px = this.getResources().getDimensionPixelSize(
				R.dimen.list_cell_height);

		// AbsListView params are used because the row is placed directly in a list.
		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) ht_px));

		this.view = LayoutInflater.from(context).inflate(
				R.layout.li_simple, null, false);

		TextView tv_label = (TextView) this.view.findViewById(R.id.tv_list_label);
		tv_label.setText(label);
		
		this.addView(this.view);
	}
}
