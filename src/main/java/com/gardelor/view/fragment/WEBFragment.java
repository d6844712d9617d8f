/*
 * Shows a static document in a WebView. The content type comes from an int intent extra, or
 * otherwise from the fragment arguments, both stored under k_contentTyp with 0 as the default, and
 * is converted to a WEBFragmentTyp. TYPE_AGB and TYPE_DISCLAIMER each load a raw resource wrapped
 * in html_start and html_end, and getFragmentTitle picks the matching title string.
 */
package com.gardelor.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardelor.R;
import com.gardelor.model.enums.WEBFragmentTyp;
import com.gardelor.utils.Util;

public class WEBFragment extends UDAGFragment {
	/**
	 * The same key is read from the intent extras and from the argument bundle.
	 */
	public static String k_contentTyp = "k_contenttyp";
	private View view;
    private WEBFragmentTyp typ;
	
	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		view = inflater.inflate(R.layout.fragment_web, container, false); 
		
		if (getActivity().getIntent().hasExtra(k_contentTyp))
			typ = WEBFragmentTyp.fromInt(getActivity().getIntent().getIntExtra(k_contentTyp, 0));
		else
			typ = WEBFragmentTyp.fromInt(getArguments().getInt(k_contentTyp, 0));
    	
    	WebView webView = (WebView)view.findViewById(R.id.wv_content);
    	
    	// A type other than the two handled cases leaves the WebView without content.
    	switch (typ) {
    		case TYPE_AGB:
    			webView.loadDataWithBaseURL("http://registrar.example", getString(R.string.html_start) + Util.readTextFromResource(getResources().openRawResource(R.raw.agb)) + getString(R.string.html_end), "text/html", "UTF-8", "");
    			break;
    		
    		case TYPE_DISCLAIMER:
    			webView.loadDataWithBaseURL("http://registrar.example", getString(R.string.html_start) + Util.readTextFromResource(getResources().openRawResource(R.raw.disclaimer)) + getString(R.string.html_end), "text/html", "UTF-8", "");
    			break;
    	}
		
		return view;
	}
	
	public String getFragmentTitle() {
		// Starts empty, so any type not handled below yields an empty title.
		String retString = "";
		
		switch (typ) {
			case TYPE_AGB:
    			retString = getString(R.string.agb);
    			break;
    		
    		case TYPE_DISCLAIMER:
    			retString = getString(R.string.disclaimer);
    			break;
		}
		
		return retString;
	}
	
	@Override
	public int getFragmentIdentifier() {
		// Returns the same identifier whatever value typ has.
		return k_tablet_fragment_agb;
	}
	
	public WEBFragmentTyp getTyp() {
		return typ;
	}
}
