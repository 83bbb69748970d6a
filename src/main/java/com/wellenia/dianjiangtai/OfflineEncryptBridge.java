/*
 * Called from the WebView's JavaScript with the encrypted clock-in string. It builds a check-in
 * URL on the configured server and stores it as an offline record, then shows the filled-in
 * submit-fail message in a dialog.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.webkit.JavascriptInterface;

public class OfflineEncryptBridge {

   final OfflineActivity activity;

   public OfflineEncryptBridge(OfflineActivity activity) {
      this.activity = activity;
   }

   @JavascriptInterface
   public void getOfflineEncryptString(String enstr)
   {
      String url = "http://" + activity.serverAddress + "/" + activity.serverService + "/checkInOut.aspx?link=" + enstr;

      activity.dbHelper.saveOfflineRecord(activity.database, url);

      // When a GPS fix exists, a plain "." takes the place of the geofencing note.
      String withoutGeo = activity.gpsLocation == null? activity.withoutGeoLabel : ".";

      // Reloaded on every call because the replacements below overwrite the field; the bundled
      // string is used when langPrefs has no submit_fail.
      activity.submitFailLabel = activity.langPrefs.getString("submit_fail", activity.getResources().getString(R.string.submit_fail));

      // %1 = user id
      // %2 = full name
      // %3 = record time
      // %4 = geofencing info
      activity.submitFailLabel = activity.submitFailLabel.replaceFirst("%@", activity.prefs.getString("userid", ""));
      // Each replaceFirst fills the leftmost remaining %@, so the order of these calls decides
      // which value goes in which slot.
      activity.submitFailLabel = activity.submitFailLabel.replaceFirst("%@", activity.prefs.getString("fullname", ""));
      activity.submitFailLabel = activity.submitFailLabel.replaceFirst("%@", (activity.formatDateTime(true)));
      activity.submitFailLabel = activity.submitFailLabel.replaceFirst("%@", withoutGeo);

      // The bridge thread is not the UI thread, so the dialog is shown there.
      activity.runOnUiThread(() -> {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
         builder.setTitle(activity.successLabel).setMessage(activity.submitFailLabel)
                 .setPositiveButton(activity.okLabel, null).show();
      });
   }
}
