/*
 * Dialog button handler that makes the offline activity check GPS again when pressed.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class OfflineDialogOkListener implements DialogInterface.OnClickListener {

    final OfflineActivity activity;

    OfflineDialogOkListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        activity.checkGps();
    }
}
