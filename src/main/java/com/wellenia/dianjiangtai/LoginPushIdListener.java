/*
 * Registers the device instead of logging in. It clears loginEnabled so that LoginEncryptRunnable
 * calls setMobileID. It then loads the encryption page with the user ID, password, mobile ID, the
 * platform name and the saved push ID, all joined by "|".
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.os.Build;
import android.webkit.WebChromeClient;

class LoginPushIdListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginPushIdListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loginEnabled = false;
        // pushId comes from saved preferences and is empty when none is stored, which still keeps
        // its field in place, for example "u|p|m|Android|".
        activity.pushId = activity.preferences.getString("pushid", "");
        String setString = activity.usernameInput.getText().toString()
                + "|" + activity.passwordInput.getText().toString()
                + "|" + activity.mobileId + "|Android"
                + "|" + activity.pushId;

        // The page listener must be installed before loadUrl to catch the finished load.
        activity.webView.setWebChromeClient(new WebChromeClient());
        activity.webView
                .setWebViewClient(new LoginPushIdPageListener(this,
                        setString));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.webView
                    .loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        } else {
            activity.webView
                    .loadUrl("file:///android_asset/www/enc.html");
        }
    }
}
