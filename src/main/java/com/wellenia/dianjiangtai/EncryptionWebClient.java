package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class EncryptionWebClient extends WebViewClient {

    final NotificationActivity activity;
    final String url;

    EncryptionWebClient(NotificationActivity na, String u) {

        activity = na;
        url = u;
    }

    @Override
    public void onPageFinished(WebView webView, String href) {

        // pendingRequest 1 routes the script result to getEncryptString.
        activity.pendingRequest = 1;
        // The URL is quoted as a script string literal, so quotes and backslashes in it stay text.
        activity.evaluateScript("callencryption(" + JSONObject.quote(url) + ");");
    }
}
