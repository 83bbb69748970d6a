/*
 * After the encryption page loads, sets statusCode 2 and calls callreportencryption with the
 * JSON-quoted credential text, so LoginValueCallback sends the result to getReportEncryptString.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class LoginReportPageListener extends WebViewClient {
    final LoginReportListener listener;
    final String script;

    LoginReportPageListener(LoginReportListener listener, String script) {
        this.listener = listener;
        this.script = script;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The code is set before the script runs, so its result is routed by the new value.
        listener.activity.statusCode = 2;
        listener.activity.runJavascript("callreportencryption(" + JSONObject.quote(script) + ");");
    }

}
