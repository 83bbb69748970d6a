/*
 * When the encryption page loads, sets statusCode 1 and runs callencryption on the five-field
 * registration text, so its result follows the same bridge path as a login.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class LoginPushIdPageListener extends WebViewClient {
    final LoginPushIdListener listener;
    final String script;

    LoginPushIdPageListener(LoginPushIdListener listener, String script) {
        this.listener = listener;
        this.script = script;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // statusCode is set before the script runs, so the result callback reads 1.
        listener.activity.statusCode = 1;
        listener.activity.runJavascript("callencryption(" + JSONObject.quote(script) + ");");
    }

}
