/*
 * Handles the retry button of the connection timeout dialog by starting a fresh connection attempt
 * through the activity's onConnectClicked.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ConnectionRetryListener implements DialogInterface.OnClickListener {
    final ConnectionLoginTask task;

    ConnectionRetryListener(ConnectionLoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.onConnectClicked();
    }
}
