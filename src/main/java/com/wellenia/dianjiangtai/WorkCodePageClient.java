package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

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
    	activity.encryptResultTarget = 2;
    	// The credentials are quoted as a script string literal, so quotes and backslashes in them stay text.
    	activity.runJavascript("callworkcodeencryption(" + JSONObject.quote(this.url) + ");");
    }
}
