package com.mibetia.dict.wiki;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the web view of the Wikipedia page activity.
 */
final class WikiWebViewClient extends WebViewClient {

	private final WikiPageActivity activity;
	
	WikiWebViewClient(WikiPageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Loading the URL in the same view and returning true keeps followed links inside this web
	 * view.
	 */
	@Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
