package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FilterEncryptionWebClient extends WebViewClient {

    final NotificationActivity activity;
    final String url;

    FilterEncryptionWebClient(NotificationActivity na, String u) {
        activity = na;
        url = u;
    }

    @Override
    public void onPageFinished(WebView webView, String href) {
        // pendingCount 2 routes the script result to getFilterEncryptString.
        activity.pendingCount = 2;
        // The URL is placed inside single quotes with no escaping.
        activity.evaluateScript("callfilterencryption('" + url + "');");
    }
}
