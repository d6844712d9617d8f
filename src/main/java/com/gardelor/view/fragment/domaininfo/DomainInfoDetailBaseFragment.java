/*
 * Fills in the price, promotion text, base description and domain length of the TLD selected in
 * TempHandler, and does so again on every resume. Each WebView's content is wrapped in the app's
 * HTML start and end strings with a fixed font style and loaded with the same base URL.
 */
package com.gardelor.view.fragment.domaininfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.TLD;
import com.gardelor.model.enums.PricePeriod;
import com.gardelor.utils.Util;
import com.gardelor.view.fragment.UDAGFragment;

public class DomainInfoDetailBaseFragment extends UDAGFragment {

	private View view;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_domaininfo_detail_base, container, false);
		return view;
	}
	
	@Override
	public String getFragmentTitle() {
		return getString(R.string.domaininfo);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TLD tld = TempHandler.getSelectedTLD();
		
		// With no price, the price field keeps whatever text the layout gave it.
		if (tld.price != null) {
			TextView tf_price = (TextView)view.findViewById(R.id.tf_price);
			
			// A price of exactly zero shows the free label instead of an amount.
			if (tld.price == (float)0)
			{
				tf_price.setText(getString(R.string.kostenlos));
			}
			else
			{
				String price = Util.getPriceFromFloat(getResources(), tld.price);
				String period = "/ " + getString(R.string.year);
				// The month label replaces the yearly suffix, and a promoted TLD overrides both
				// with the first-year label. For example, a promoted monthly TLD shows the price
				// followed by the first-year label.
				if (tld.pricePeriod == PricePeriod.PricePeriodMonth)
					period = getString(R.string.month);
				if (tld.promoted) 
					period = getString(R.string.frist_year);
				
				tf_price.setText(price + " " + period);
			}
		}
		
		WebView wv_action = (WebView)view.findViewById(R.id.wv_aktion);
		// The promotion WebView is filled only for a promoted TLD with non-empty text; otherwise
		// it is hidden.
		if (tld.promoted && tld.aktionText != null && tld.aktionText.length() > 0)
		{
			String text = tld.aktionText;
			
			String data = getString(R.string.html_start) + "<div style='font-size: 10pt; font-family: Helvetica;'>" + text + "</div>" + getString(R.string.html_end);
			wv_action.loadDataWithBaseURL("http://registrar.example", data, "text/html", "UTF-8", "");
		}
		else
			wv_action.setVisibility(View.GONE);
		
		WebView wv_base = (WebView)view.findViewById(R.id.wv_base);
		
		String data = getString(R.string.html_start) + "<div style='font-size: 10pt; font-family: Helvetica;'>" + tld.tldInfoDescription + "</div>" + getString(R.string.html_end);
		wv_base.loadDataWithBaseURL("http://registrar.example", data, "text/html", "UTF-8", "");
		
		// domain length
		WebView wv_length = (WebView) view.findViewById(R.id.wv_length);
		TextView tv_length = (TextView) view.findViewById(R.id.tv_length);
		// The length WebView and its label are always shown or hidden together, and this is done
		// on every resume because the selected TLD may have changed.
		if (tld.domainLength != null) {
			wv_length.setVisibility(View.VISIBLE);
			tv_length.setVisibility(View.VISIBLE);
			
			data = getString(R.string.html_start) + "<div style='font-size: 10pt; font-family: Helvetica;'>" + tld.domainLength + "</div>" + getString(R.string.html_end);
			wv_length.loadDataWithBaseURL("http://registrar.example", data, "text/html", "UTF-8", "");
		}
		else
		{
			wv_length.setVisibility(View.GONE);
			tv_length.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfo_details_base;
	}
}
