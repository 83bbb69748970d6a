package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class CountEncryptionWebClient extends WebViewClient {

    final NotificationActivity activity;
    final String url;

    CountEncryptionWebClient(NotificationActivity na, String u) {

        activity = na;
        url = u;
    }

    @Override
    public void onPageFinished(WebView webView, String href) {

        // pendingRequest 3 tells NotificationJsonCallback to route the script result to
        // getCountEncryptString.
        activity.pendingRequest = 3;
        // The URL is quoted as a script string literal, so quotes and backslashes in it stay text.
        activity.evaluateScript("callcountencryption(" + JSONObject.quote(url) + ");");
    }
}
