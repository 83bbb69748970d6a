/*
 * After the page finishes loading, sets pendingIndex to 4 and runs calluserlistencryption in it;
 * JSONObject.quote escapes the parameters into a valid JavaScript string literal.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.json.JSONObject;

class UserListWebViewClient extends WebViewClient {
    final AttendanceActivity activity;
    final String reportParams;
    UserListWebViewClient(AttendanceActivity activity, String reportParams) {this.activity = activity; this.reportParams = reportParams;}

    @Override
    public void onPageFinished(WebView webView, String url) {
        activity.pendingIndex = 4;
        activity.evaluateScript("calluserlistencryption(" + JSONObject.quote(reportParams) + ");");
    }
}
