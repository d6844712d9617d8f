/*
 * Lists the user's domains of one type, either ordinary TLD domains or nTLD pre-orders, with one
 * domain name per row. The list is read from the database once, in the constructor.
 */
package com.gardelor.view.fragment.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardelor.model.data.UserDomain;
import com.gardelor.model.enums.DomainTyp;

import java.sql.SQLException;
import java.util.List;

/**
 * The user's domains of one kind, domains or nTLD pre-orders, one name a row; each item is its
 * UserDomain.
 */
public class DomainListViewAdapter extends BaseAdapter {

	private List<UserDomain> domains;
	private Context ctx;

	public DomainListViewAdapter(Context ctx, boolean ntld) throws SQLException {
		this.ctx = ctx;
		// A failing query throws SQLException out of the constructor; later database changes need
		// a new adapter to show.
		this.domains = UserDomain.getUserDomainByDomainTyp(ntld ? DomainTyp.DomainTypNTLD : DomainTyp.DomainTypTLD);
	}

	@Override
	public int getCount() {
		return domains.size();
	}

	@Override
	public Object getItem(int position) {
		return domains.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as id, so ids change when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new row on every call and ignores convertView.
		return new SimpleListItem(ctx, domains.get(position).domainname);
	}
}
