/*
 * Records an offline clock-in: it gives sound or vibration feedback and builds a pipe-separated
 * record of location, time, user and credentials. It then loads the local encryption page, whose
 * client passes that record to the page's script.
 */
package com.wellenia.dianjiangtai;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;

class OfflineClockInButtonListener implements View.OnClickListener {

    final OfflineActivity activity;

    OfflineClockInButtonListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Sound is on by default; only the preference value "false" switches to a 500 ms
        // vibration.
        if (activity.prefs.getString("sound", "true").equalsIgnoreCase("false"))
            activity.vibrator.vibrate(500L);
        else {
            // Rewinding a beep that is still playing makes every tap start it from the beginning.
            if (activity.beepPlayer.isPlaying())
                activity.beepPlayer.seekTo(0);
            activity.beepPlayer.start();
        }

        String location;
        // Without a fix the location is just "|", leaving both coordinate fields empty so the
        // later fields keep their positions.
        if (activity.gpsLocation == null)
            location = "|";
        else
            location = String.valueOf(activity.gpsLocation.longitude) + "|" + String.valueOf(activity.gpsLocation.latitude);

        String link = location + "|" + activity.formatDateTime(false) + "|" + activity.userId +
                "|" + activity.mobileId + "|" + activity.username + "|0|0|" + activity.password;

        activity.webView.setWebChromeClient(new WebChromeClient());

        // The client is set before loadUrl so its page-finished callback can pass this link to the
        // script.
        activity.webView.setWebViewClient(new OfflineEncryptPageClient(this, link));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            activity.webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        else
            activity.webView.loadUrl("file:///android_asset/www/enc.html");
    }
}
