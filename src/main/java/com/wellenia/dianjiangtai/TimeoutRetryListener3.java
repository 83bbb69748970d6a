package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class TimeoutRetryListener3 implements DialogInterface.OnClickListener {

    final NotificationCountTask task;

    TimeoutRetryListener3(NotificationCountTask task) {
        this.task = task;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        Log.d("loadNotificationCount", "timeout");
        this.task.activity.loadNotificationCount();
    }
}
