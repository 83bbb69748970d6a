/*
 * Runs when the page finishes loading. It sets the activity's pendingRequest to 1 and calls the
 * page's callencryption function with the stored value, quoted as a JavaScript string.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class StaffWebClient extends WebViewClient {
	final StaffActivity activity;
	final String encryptedValue;
	StaffWebClient(StaffActivity activity, String encryptedValue) {
		this.activity = activity;
		this.encryptedValue = encryptedValue;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.pendingRequest = 1;
		activity.runScript("callencryption(" + JSONObject.quote(encryptedValue) + ");");
	}
}
