/*
 * Provides a plain one-line text row, used for the footer rows shown after the search results.
 */
package com.gardelor.view.fragment.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelor.R;

/**
 * List item in search that displays a text.
 */
public class SingleItem extends LinearLayout {

	private View view;
	private TextView tv_row;
	
	public SingleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SingleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleItem(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the row layout and sets tv_row; the other constructors leave
	 * it null. List layout params give the row full width and wrapped height.
	 */
	public SingleItem(Context context, String value) {
		super(context);
		
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		view = LayoutInflater.from(context).inflate(R.layout.li_single, null, false);
		tv_row = (TextView) view.findViewById(R.id.tv_row);
		tv_row.setText(value);
		
		this.addView(view);
	}
}
