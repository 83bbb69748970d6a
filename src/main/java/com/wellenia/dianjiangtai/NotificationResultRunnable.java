/*
 * Runs after a notification count fetch. If the activity is mid-refresh, it loads the next page
 * and clears the flag; it then logs the raw result.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;

class NotificationResultRunnable implements Runnable {

    final NotificationCountTask task;
    final String result;

    NotificationResultRunnable(NotificationCountTask task, String result) {
        this.task = task;
        this.result = result;
    }

    public void run() {
        if (task.activity.refreshing) {
            task.activity.loadNextPage();
            task.activity.refreshing = false;
        }

        Log.d("result", this.result);
    }
}
