package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the clock-in encryption script once the page has loaded.
 */
class EncryptPageClient extends WebViewClient{
	final ClockInActivity activity;
	final String url;
	
	EncryptPageClient(ClockInActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}
	
    public void onPageFinished(WebView view, String url) {
    	// Index 1 sends the JS result to getEncryptString in JsonResultCallback.
    	activity.workCodeIndex = 1;
    	// The link is escaped so that it stays a single JavaScript string literal.
    	activity.runJavascript("callencryption('" + this.url.replace("\\", "\\\\").replace("'", "\\'") + "');");
    }
}
