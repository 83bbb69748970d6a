/*
 * Opens the system location source settings screen from a dialog button.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    final OfflineActivity activity;

    LocationSettingsClickListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // Request code 0 is the value the activity receives back in onActivityResult when the user
        // returns.
        activity.startActivityForResult(intent, 0);
    }

}
