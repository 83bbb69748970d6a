package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * After the page loads, calls the report encryption script; pendingIndex 2 tags the result for
 * AttendanceActivity.
 */
class AttendanceReportWebViewClient extends WebViewClient {
    final AttendanceActivity activity;
    final String reportParams;
    AttendanceReportWebViewClient(AttendanceActivity activity, String reportParams) {this.activity = activity; this.reportParams = reportParams;}

    @Override
    public void onPageFinished(WebView webView, String url) {
        activity.pendingIndex = 2;
        // reportParams is placed inside single quotes, so a quote in it would break the script.
        activity.evaluateScript("callreportencryption('" + reportParams + "');");
    }
}
