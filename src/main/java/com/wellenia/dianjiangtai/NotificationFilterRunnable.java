/*
 * Runs on the UI thread to start a NotificationFilterTask against the setNotificationViewDate
 * endpoint, using the encrypted link from the script bridge; a new task is built each time because
 * an AsyncTask instance can be executed only once.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;

class NotificationFilterRunnable implements Runnable {

    final NotificationJsBridge bridge;
    final String filterString;

    NotificationFilterRunnable(NotificationJsBridge nb, String fs) {

        bridge = nb;
        filterString = fs;
    }

    @Override
    public void run() {

        String url = "http://" + bridge.activity.serverAddress + "/" + bridge.activity.serverService + "/setNotificationViewDate.aspx?link=" + filterString.trim();
        bridge.activity.syncTask = new NotificationFilterTask(bridge.activity);
        bridge.activity.syncTask.cancelled = false;
        bridge.activity.syncTask.execute(url);
        Log.d("filter url", url);
    }
}
