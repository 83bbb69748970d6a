/*
 * Runs when the page finishes loading. It sets the activity's pendingRequest to 2 and calls the
 * page's callfilterencryption function with the stored value, which JSONObject.quote turns into a
 * JavaScript string.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class StaffFilterWebClient extends WebViewClient {
	final StaffActivity activity;
	final String encryptedValue;
	StaffFilterWebClient(StaffActivity activity, String encryptedValue) {
		this.activity = activity;
		this.encryptedValue = encryptedValue;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.pendingRequest = 2;
		activity.runScript("callfilterencryption(" + JSONObject.quote(encryptedValue) + ");");
	}
}
