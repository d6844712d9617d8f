package com.gardelor.view.fragment.domaininfo;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.data.TLDService;
import com.gardelor.model.enums.TLDServiceStatus;

/**
 * Holds the views of one service row: its name, a yes/no icon for whether the service is possible
 * and an info button that shows the service description.
 */
public class ServiceListItemHolder {

	public TextView tv_title;
	public ImageView iv_service;
	public Button btn_info;

	/**
	 * Sets every view, including the button's visibility and listener, so a holder reused for
	 * another service keeps nothing stale.
	 */
	public void fill(final Context ctx, final TLDService service) {
		tv_title.setText(service.name);
		// Any status other than POSSIBLE, null included, shows the no icon.
		iv_service.setImageResource(service.status == TLDServiceStatus.POSSIBLE ? R.drawable.service_yes : R.drawable.service_no);

		// Without a description there is nothing to show.
		if (service.serviceDescription == null) {
			btn_info.setVisibility(View.GONE);
			return;
		}
		btn_info.setVisibility(View.VISIBLE);
		// Replaced on each fill, so the dialog always shows the service bound last.
		btn_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ctx).setTitle(service.name).setMessage(service.serviceDescription)
					.setNegativeButton(R.string.okay, null).show();
			}
		});
	}
}
