/*
 * Fills one row of a TLD list with the description, the dotted name and an icon. The icon is
 * chosen as the drawable named after the last label of the name, falling back to R.drawable.com
 * when none matches.
 */
package com.gardelor.view.fragment.domaininfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.DomainInfoIdentifier;

public class TLDListItemHolder {

	public TextView tv_tldlong;
	public TextView tv_tldshort;
	public ImageView iv;
	
	public void fill(Context context, DomainInfoIdentifier identifier, TLD tld) {
		float ht_px = context.getResources().getDimensionPixelSize(R.dimen.list_cell_height);
		tv_tldlong.setText(" " + tld.tldDescription);
		tv_tldshort.setText("." + tld.name);
		if (identifier == DomainInfoIdentifier.NTLD) {
			iv.setVisibility(View.INVISIBLE);
			// For NTLD lists the icon is hidden but keeps a zero-width box of list-cell height, so
			// these rows stay the same height as the others.
			iv.setLayoutParams(new RelativeLayout.LayoutParams(0, (int) ht_px));
		}  else {
			String name = tld.name;
			if (name.lastIndexOf(".") != -1) {
				name = name.substring(name.lastIndexOf(".") + 1);
			}
			int nameResourceID = context.getResources().getIdentifier(name, "drawable", context.getApplicationInfo().packageName);
			if (nameResourceID != 0) {
				iv.setImageResource(nameResourceID);
			} else {
				iv.setImageResource(R.drawable.com);
			}
		}
	}
}
