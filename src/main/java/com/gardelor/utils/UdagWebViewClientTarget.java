package com.gardelor.utils;

/**
 * The screen a UdagWebViewClient serves, which decides where its links lead.
 */
public enum UdagWebViewClientTarget {
	/**
	 * With any other constant, every link would open outside the app.
	 */
	CardReview;
}
