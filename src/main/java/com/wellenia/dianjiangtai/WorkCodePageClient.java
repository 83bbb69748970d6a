package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the work code encryption script once the page has loaded.
 */
class WorkCodePageClient extends WebViewClient{
	final ClockInActivity activity;
	final String url;
	
	WorkCodePageClient(ClockInActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}
	
    public void onPageFinished(WebView view, String url) {
    	// Index 2 sends the JS result to getWorkCodeEncryptString.
    	activity.workCodeIndex = 2;
    	// The credentials are escaped so that they stay a single JavaScript string literal.
    	activity.runJavascript("callworkcodeencryption('" + this.url.replace("\\", "\\\\").replace("'", "\\'") + "');");
    }
}
