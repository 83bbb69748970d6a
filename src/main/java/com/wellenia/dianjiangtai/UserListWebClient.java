/*
 * Runs when the page finishes loading. It sets the activity's pendingIndex to 2 and calls the
 * page's calluserlistencryption function with the stored value, quoted as a JavaScript string.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class UserListWebClient extends WebViewClient {
	final ReportActivity activity;
	final String encryptedValue;
	UserListWebClient(ReportActivity activity, String encryptedValue) {
		this.activity = activity;
		this.encryptedValue = encryptedValue;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.pendingIndex = 2;
		activity.runJavascript("calluserlistencryption(" + JSONObject.quote(encryptedValue) + ");");
	}
}
