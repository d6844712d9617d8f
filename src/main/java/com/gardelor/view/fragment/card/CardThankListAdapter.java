package com.gardelor.view.fragment.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardelor.model.data.Card;

import java.util.List;

/**
 * Rows of the ordered items. It keeps the items it is given, since the cart rows are deleted
 * right after the list is set.
 */
public class CardThankListAdapter extends BaseAdapter {

	private List<Card> items;
	private Context ctx;

	public CardThankListAdapter(List<Card> items, Context ctx) {
		// The list is not copied, so the caller must not clear it afterwards.
		this.items = items;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as id; the ids are not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new CardThankItem(ctx, items.get(position));
	}
}
