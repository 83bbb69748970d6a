/*
 * When its dialog button is pressed, opens a second dialog showing the activity's
 * geolocation-reject text under the location-service title. Its OK button only dismisses it.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.DialogInterface;

class InfoDialogClickListener implements DialogInterface.OnClickListener {

    final OfflineActivity activity;

    InfoDialogClickListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setTitle(activity.locationServiceLabel).setMessage(activity.geolocationRejectLabel)
                .setPositiveButton(activity.okLabel, null).show();
    }

}
