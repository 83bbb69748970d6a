/*
 * When the connection screen's web page finishes loading, calls its callencryption function with
 * the stored text as the argument.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class ConnectionPageListener extends WebViewClient {
    final ConnectionActivity activity;
    final String script;

    ConnectionPageListener(ConnectionActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // JSONObject.quote escapes quotes and backslashes, so the text arrives as one intact
        // JavaScript string literal.
        activity.runScript("callencryption(" + JSONObject.quote(script) + ");");
    }
}
