/*
 * Receives encrypted strings from the login screen's JavaScript and turns them into LoginTask
 * requests. getEncryptString hands off to LoginEncryptRunnable for the login or mobile-ID request.
 * getReportEncryptString builds a viewUserAttendance URL itself. Both resolve the host the same
 * way: saved server "0" means the cloud server name, and anything else means ip:port.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class LoginJsBridge {
    final LoginActivity activity;

    public LoginJsBridge(LoginActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getEncryptString(String str) {
        // Bridge methods are called off the UI thread, so the preference reads and the task start
        // are all posted to the UI thread.
        activity.runOnUiThread(new LoginEncryptRunnable(this, str));
    }

    @JavascriptInterface
    public void getReportEncryptString(String result) {
        // str returned from javascript function, containing encrypted string
        String serverId = activity.preferences.getString("server", "0");
        String server = activity.preferences
                .getString(
                        "CloudServer",
                        activity.getResources().getString(
                                R.string.cloudserver));
        String service = activity.preferences
                .getString(
                        "ServerService",
                        activity.getResources().getString(
                                R.string.serverservice));
        String url;
        String rIP = activity.preferences.getString("ip", activity.getResources()
                .getString(R.string.serverservice));
        String rPort = activity.preferences
                .getString(
                        "port",
                        activity.getResources().getString(
                                R.string.serverservice));

        // For example, server "0" gives the CloudServer value, and server "1" with ip "host" and
        // port "81" gives host:81.
        if (serverId.equalsIgnoreCase("0")) {
            url = server;
        } else {
            url = rIP + ":" + rPort;
        }
        final String reportUrl = "http://" + url + "/" + service + "/viewUserAttendance.aspx?link="
                + result;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // branchMode is set to true on the UI thread just before the task starts, marking
                // this request as the report one, the opposite of LoginEncryptRunnable.
                activity.branchMode = true;
                LoginTask task = new LoginTask(activity);
                task.execute(reportUrl);
            }
        });
        // Only the URL before ?link= is logged.
        Log.d("view attendance url", reportUrl.substring(0, reportUrl.indexOf("?link=")));
    }

}
