/*
 * Receives the encrypted string from the connection screen's JavaScript and starts a login request
 * against the activity's cloud server with it.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class ConnectionJsBridge {
    final ConnectionActivity activity;

    public ConnectionJsBridge(ConnectionActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getEncryptString(String str) {
        // str returned from javascript function, containing encrypted string
        String dir = "getUserInfo";

        // The encrypted string goes into the link query parameter unescaped, after the cloud
        // server name and the service name.
        final String url = "http://" + activity.cloudServerName + "/"
                + activity.serverServiceName + "/" + dir + ".aspx?link=" + str;
        // Bridge methods are called off the UI thread, so the task is created and executed on the
        // UI thread; its constructor also shows a dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConnectionLoginTask task = new ConnectionLoginTask(activity);
                task.execute(url);
            }
        });
        // Only the part before ?link= is logged, which keeps the encrypted value out of the log.
        Log.d("connection url", url.substring(0, url.indexOf("?link=")));
    }

}
