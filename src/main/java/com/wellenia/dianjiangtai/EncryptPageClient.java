package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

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
    	activity.encryptResultTarget = 1;
    	// The link is quoted as a script string literal, so quotes and backslashes in it stay text.
    	activity.runJavascript("callencryption(" + JSONObject.quote(this.url) + ");");
    }
}
