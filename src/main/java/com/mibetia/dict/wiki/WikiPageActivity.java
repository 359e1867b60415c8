/*
 * Shows one Wikipedia page in a WebView. onCreate builds the screen and gives link loading to
 * WikiWebViewClient. onResume shows the title and loads the URL passed in the starting intent
 * under INTENT_TITLE and INTENT_URL. onKeyUp turns the back key into web-history navigation while
 * any history remains.
 */
package com.mibetia.dict.wiki;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.mibetia.dict.AdHandlerActivity;
import com.mibetia.dict.engslo.free.R;

/**
 * Controller handling the display of a Wikipedia search result.
 */
public class WikiPageActivity extends AdHandlerActivity {
	
	private static final String TAG = WikiPageActivity.class.getName();
	
	private WebView webView;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.wiki_detail);
		
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// The title bar is declared in the layout but shown in the action bar, so it must first be
		// detached from its layout parent, because Android rejects adding a view that already has
		// a parent.
		View titleBar = this.findViewById(R.id.titleBar);
		((ViewGroup)titleBar.getParent()).removeView(titleBar);			
		// Resource id 0 clears the background, leaving the action bar's own look behind the title.
		titleBar.setBackgroundResource(0);
		
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(titleBar);
		
		
		this.webView = (WebView) this.findViewById(R.id.webview);
		WebViewClient client = new WikiWebViewClient(this);
		webView.setWebViewClient(client);
	}
	
	@Override protected void onResume() {
		super.onResume();
		
		// Title and page are read on every resume, not only on creation, so returning to the
		// activity reloads the URL from the intent.
		TextView titleView = (TextView)this.findViewById(R.id.title);
		titleView.setText(this.getIntent().getStringExtra(INTENT_TITLE));
		
		String urlString = this.getIntent().getStringExtra(INTENT_URL);
		Uri encodedUri = Uri.parse(urlString);
		
		this.webView.loadUrl(encodedUri.toString());
	}
	
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		
		// Back pops the WebView history first; only when there is nothing to go back to does the
		// key reach the activity, which then handles it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}

	/**
	 * An intent parameter, title of the page to be loaded.
	 */
	public static final String INTENT_TITLE = "WikiPageActivity::INTENT_TITLE";

	/**
	 * An intent parameter, URL of the page to be loaded.
	 */
	public static final String INTENT_URL = "WikiPageActivity::INTENT_URL";
}
