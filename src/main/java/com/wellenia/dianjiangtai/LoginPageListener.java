/*
 * Once the login page loads, sets statusCode 1 and calls callencryption with the captured text,
 * JSON-quoted, so LoginValueCallback sends the script's result to getEncryptString.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class LoginPageListener extends WebViewClient {

    final LoginActivity activity;
    final String script;

    LoginPageListener(LoginActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("test", "123456");
        // statusCode is set before the script runs, so the result callback sees 1 when the value
        // comes back.
        activity.statusCode = 1;
        activity.runJavascript("callencryption(" + JSONObject.quote(script) + ");");
    }

}
