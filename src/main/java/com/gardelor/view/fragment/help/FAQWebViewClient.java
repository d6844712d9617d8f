/*
 * Intercepts every link tapped in an FAQ answer: links to an FAQ answer page open that entry
 * inside the app, and anything else goes to an external viewer through ACTION_VIEW.
 */
package com.gardelor.view.fragment.help;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardelor.model.data.FAQ;
import com.gardelor.view.fragment.UDAGFragment;

public class FAQWebViewClient extends WebViewClient {

	private UDAGFragment target;
	
	public FAQWebViewClient(UDAGFragment target) {
		super();
		this.target = target;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url.contains("faq/antwort.html")) {
			// The id runs from just after "id=" to the next '&' or to the end; for example,
			// "antwort.html?id=42&x=1" gives "42".
			int startindex = url.indexOf("id=");
			int endindex = url.indexOf("&",startindex);
			// id ist der letzte Parameter
			if(endindex < 0) endindex = url.length();
			try {
				FAQ faq = FAQ.getFAQById(url.substring(startindex+3,endindex));
				if(faq.id!=null) {
					target.goToFaqDetail(false,faq.id);
					return true;
				}
			} catch(Exception e) {
				target.showError(e);
			}
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		target.startActivity(i);
		// Returning true stops the WebView from loading any URL itself.
		return true;
	}
}
