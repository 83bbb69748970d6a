/*
 * Handles a dialog button by loading the local encryption page with the typed user ID and password
 * joined by "|". Once the page loads, LoginEncryptPageListener sets statusCode 2, which
 * LoginValueCallback routes to getReportEncryptString, and calls callreportencryption.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.os.Build;
import android.webkit.WebChromeClient;

class LoginEncryptListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginEncryptListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For example, user "u1" with password "p" yields "u1|p"; a "|" inside either value is not
        // escaped.
        String getUseridPasswordString = activity.usernameInput.getText().toString()
                + "|" + activity.passwordInput.getText().toString();
        activity.webView.setWebChromeClient(new WebChromeClient());
        // The page listener is installed before loadUrl, so it is in place when the page finishes
        // loading.
        activity.webView.setWebViewClient(new LoginEncryptPageListener(
                this, getUseridPasswordString));
        // KitKat and later load a separate page variant with a fragment in its URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.webView
                    .loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        } else {
            activity.webView
                    .loadUrl("file:///android_asset/www/enc.html");
        }
    }
}
