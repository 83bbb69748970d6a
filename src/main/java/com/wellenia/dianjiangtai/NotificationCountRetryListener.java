/*
 * Retry button of the timeout dialog that NotificationCountTask shows: it logs the timeout and has
 * the notification activity load the count again.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class NotificationCountRetryListener implements DialogInterface.OnClickListener {

    final NotificationCountTask task;

    NotificationCountRetryListener(NotificationCountTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d("loadNotificationCount", "timeout");
        this.task.activity.loadNotificationCount();
    }
}
