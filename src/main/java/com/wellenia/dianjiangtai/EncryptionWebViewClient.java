/*
 * When the WebView finishes loading a page, sets the host's pendingIndex to 1 and calls the page's
 * callencryption function. It passes the URL stored at construction, not the loaded page's url,
 * quoted and escaped as a JavaScript string by JSONObject.quote.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.json.JSONObject;

class EncryptionWebViewClient extends WebViewClient {
    final AttendanceActivity host;
    final String url;

    EncryptionWebViewClient(AttendanceActivity host, String url){
        this.host = host;
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        host.pendingIndex = 1;
        host.evaluateScript("callencryption(" + JSONObject.quote(this.url) + ");");
    }
}
