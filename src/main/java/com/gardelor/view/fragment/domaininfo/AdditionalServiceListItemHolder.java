/*
 * Holds the two text views of one additional-service row so an adapter can fill a recycled row
 * without looking them up again.
 */
package com.gardelor.view.fragment.domaininfo;

import android.content.Context;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.AdditionalService;

public class AdditionalServiceListItemHolder {

	public TextView tv_desc;
	public TextView tv_price;
	
	public void fill(AdditionalService service, Context ctx) {
		tv_desc.setText(service.description);
		// The price text is the localized price label, one space, then the price as Java turns it
		// into a string.
		tv_price.setText(ctx.getString(R.string.price) + " " + service.price);
	}
}
