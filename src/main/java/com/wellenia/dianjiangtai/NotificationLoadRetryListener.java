/*
 * Timeout-dialog retry action for NotificationLoadTask; it logs the retry and asks the activity
 * for the page again through loadNextPage.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class NotificationLoadRetryListener implements DialogInterface.OnClickListener {

    final NotificationLoadTask task;

    NotificationLoadRetryListener(NotificationLoadTask nlt) {

        task = nlt;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        Log.d("loadNotification", "timeout");
        task.activity.loadNextPage();
    }
}
