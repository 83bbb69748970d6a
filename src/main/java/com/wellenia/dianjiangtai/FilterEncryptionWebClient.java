package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class FilterEncryptionWebClient extends WebViewClient {

    final NotificationActivity activity;
    final String url;

    FilterEncryptionWebClient(NotificationActivity na, String u) {
        activity = na;
        url = u;
    }

    @Override
    public void onPageFinished(WebView webView, String href) {
        // pendingRequest 2 routes the script result to getFilterEncryptString.
        activity.pendingRequest = 2;
        // The URL is quoted as a script string literal, so quotes and backslashes in it stay text.
        activity.evaluateScript("callfilterencryption(" + JSONObject.quote(url) + ");");
    }
}
