/*
 * Shows the country description of the TLD selected in TempHandler in a WebView, rebuilt on each
 * resume, with the country flag floated right when the TLD has a flag path.
 */
package com.gardelor.view.fragment.domaininfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardelor.R;
import com.gardelor.model.TempHandler;
import com.gardelor.model.data.TLD;
import com.gardelor.view.fragment.UDAGFragment;

public class DomainInfoDetailCountryFragment extends UDAGFragment {

	private View view;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_domaininfo_detail_country, container, false);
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
		
		WebView wv = (WebView)view.findViewById(R.id.wv_country);
		
		String data;
		
		// The flag path is added straight after the site's host, so it must begin with a slash. An
		// empty path leaves out the image block, and countryFlagUrl must not be null because
		// length() is called on it.
		if (tld.countryFlagUrl.length() > 0)
			data = getString(R.string.html_start) + "<div style='float:right'><img src='http://www.registrar.example" + tld.countryFlagUrl + "' width='90'></div><div style='font-size: 10pt; font-family: Helvetica;'>" + tld.countryDescription + "</div>" + getString(R.string.html_end);
		else
			data = getString(R.string.html_start) + "<div style='font-size: 10pt; font-family: Helvetica;'>"  + tld.countryDescription + "</div>" + getString(R.string.html_end);
		wv.loadDataWithBaseURL("http://registrar.example", data, "text/html", "UTF-8", "");
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfo_details_country;
	}

}
