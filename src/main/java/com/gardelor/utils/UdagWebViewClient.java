package com.gardelor.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardelor.view.fragment.UDAGFragment;

/**
 * Handles the links of the app's own HTML texts. In the order summary of the card review the
 * disclaimer link opens the disclaimer screen; every other link opens outside the app.
 */
public class UdagWebViewClient extends WebViewClient {

	private UDAGFragment target;
	private UdagWebViewClientTarget which;

	public UdagWebViewClient(UDAGFragment target, UdagWebViewClientTarget which) {
		super();
		this.target = target;
		this.which = which;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// contains matches anywhere in the URL, so any link with "disclaimer" in its path or query
		// opens the disclaimer screen.
		if (which == UdagWebViewClientTarget.CardReview && url.contains("disclaimer")) {
			target.goToCardReviewInfo(false);
			return true;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// startActivity throws ActivityNotFoundException when no app handles the URL's scheme.
		target.startActivity(i);
		// The web view itself never follows a link.
		return true;
	}
}
