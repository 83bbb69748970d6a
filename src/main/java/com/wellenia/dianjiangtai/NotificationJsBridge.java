/*
 * Receives encrypted link values, either from page script through the @JavascriptInterface methods
 * or from NotificationJsonCallback, and turns each into an HTTP request to the activity's server.
 * The three entry points differ in endpoint and task: the count, the older notification list and
 * the view-date filter. Each builds a fresh task because an AsyncTask instance can run only once.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class NotificationJsBridge {
    final NotificationActivity activity;

    public NotificationJsBridge(NotificationActivity na) {

        activity = na;
    }

    @JavascriptInterface
    public void getCountEncryptString(String value) {

        Log.d("str", value);
        // value is trimmed and then appended to the query string as it stands.
        String url = "http://" + activity.serverAddress + "/" + activity.serverService + "/getNotificationCount.aspx?link=" + value.trim();
        activity.countLoadTask = new NotificationCountTask(activity);
        activity.countLoadTask.cancelled = false;
        activity.countLoadTask.execute(url);
        Log.d("notificationCountUrl", url);
    }

    @JavascriptInterface
    public void getEncryptString(String value) {

        Log.d("str", value);
        String url = "http://" + activity.serverAddress + "/" + activity.serverService + "/getOldNotificationInfo.aspx?link=" + value.trim();
        activity.listLoadTask = new NotificationLoadTask(activity);
        activity.listLoadTask.targetActivity = activity;
        activity.listLoadTask.cancelled = false;
        activity.listLoadTask.execute(url);
        Log.d("notificationUrl", url);
    }

    @JavascriptInterface
    public void getFilterEncryptString(String value) {

        // Unlike the other two entry points, this one starts its task through runOnUiThread, by
        // way of NotificationFilterRunnable.
        activity.getActivity().runOnUiThread(new NotificationFilterRunnable(this, value));
    }
}
