/*
 * Timeout-dialog retry action for NotificationFilterTask: it calls loadNotificationLink again with
 * the activity's current lastMessageId, which may differ from the id the failed request used.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class NotificationFilterRetryListener implements DialogInterface.OnClickListener {
    final NotificationFilterTask task;

    NotificationFilterRetryListener(NotificationFilterTask nft) {
        task = nft;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("loadWebsynchronization", "timeout");
        task.activity.loadNotificationLink(task.activity.lastMessageId);
    }
}
