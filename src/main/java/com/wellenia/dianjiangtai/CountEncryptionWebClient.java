package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CountEncryptionWebClient extends WebViewClient {

    final NotificationActivity activity;
    final String url;

    CountEncryptionWebClient(NotificationActivity na, String u) {

        activity = na;
        url = u;
    }

    @Override
    public void onPageFinished(WebView webView, String href) {

        // pendingCount 3 tells NotificationJsonCallback to route the script result to
        // getCountEncryptString.
        activity.pendingCount = 3;
        // The URL is inserted inside single quotes with no escaping, so a quote in url breaks the
        // script.
        activity.evaluateScript("callcountencryption('" + url + "');");
    }
}
