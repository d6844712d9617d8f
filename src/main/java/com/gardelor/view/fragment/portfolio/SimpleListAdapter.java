/*
 * Adapts a list of strings to plain text rows and uses the position as item id, so callers can map
 * taps by index.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Menu list of plain text rows; callers handle clicks by position.
 */
public class SimpleListAdapter extends BaseAdapter {

	private List<String> elements;
	private Context ctx;

	public SimpleListAdapter(List<String> elements, Context ctx) {
		// The caller's list is kept as a reference, not copied.
		this.elements = elements;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new row on every call and ignores convertView.
		return new SimpleListItem(ctx, elements.get(position));
	}
}
