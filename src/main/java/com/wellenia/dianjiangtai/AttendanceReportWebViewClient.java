/*
 * After the page finishes loading, sets pendingIndex to 2 and runs callreportencryption in it;
 * JSONObject.quote turns the parameters into a JavaScript string literal, escaping quotes and
 * backslashes.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.json.JSONObject;

class AttendanceReportWebViewClient extends WebViewClient {
    final AttendanceActivity activity;
    final String reportParams;
    AttendanceReportWebViewClient(AttendanceActivity activity, String reportParams) {this.activity = activity; this.reportParams = reportParams;}

    @Override
    public void onPageFinished(WebView webView, String url) {
        activity.pendingIndex = 2;
        activity.evaluateScript("callreportencryption(" + JSONObject.quote(reportParams) + ");");
    }
}
