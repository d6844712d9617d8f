/*
 * Shows the imprint text in a web view, wrapped between the shared HTML start and end strings.
 */
package com.gardelor.view.fragment.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardelor.R;
import com.gardelor.view.fragment.UDAGFragment;

/**
 * The imprint, shown like the terms in a web view.
 */
public class ImpressumFragment extends UDAGFragment {

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		WebView webView = (WebView) view.findViewById(R.id.wv_content);
		// Joins the HTML head, the imprint text and the HTML tail from string resources in that
		// order; relative links in the text resolve against the given base URL.
		webView.loadDataWithBaseURL("http://registrar.example", getString(R.string.html_start) + getString(R.string.impressum_text) + getString(R.string.html_end), "text/html", "UTF-8", "");
		return view;
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.impressum);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_impressum;
	}
}
