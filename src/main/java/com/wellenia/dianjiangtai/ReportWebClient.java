/*
 * When the page finishes loading, it sets the activity's pendingIndex to 1 and calls the page's
 * callencryption function with the report URL. JSONObject.quote escapes the URL as a JavaScript
 * string literal.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class ReportWebClient extends WebViewClient {
	final ReportActivity activity;
	ReportWebClient(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("callReport", activity.reportUrl);
		activity.pendingIndex = 1;
		activity.runJavascript("callencryption(" + JSONObject.quote(activity.reportUrl) + ");");
	}
}
