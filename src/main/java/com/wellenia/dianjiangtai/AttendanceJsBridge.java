/*
 * Exposes methods that JavaScript in the page can call with an encrypted string. Each method
 * builds a GET URL from the host activity's server settings, adds the string as the link query
 * parameter, and starts the matching background task, which fetches and handles the reply. The
 * first three methods share serverUrl, serverService and apiMethod, while the user list method
 * uses a fixed getUserList page. Every call creates a new task instance, because an AsyncTask can
 * be executed only once.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class AttendanceJsBridge {
    final AttendanceActivity activity;

    public AttendanceJsBridge(AttendanceActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getEncryptString(String encryptString) {
        final String attendanceUrl = "http://" + activity.serverUrl + "/" + activity.serverService + "/" + activity.apiMethod + ".aspx?link=" + encryptString;

        AttendanceListTask asyncTask = new AttendanceListTask(activity);
        asyncTask.execute(attendanceUrl);

        Log.d("attendance url", attendanceUrl);
    }

    @JavascriptInterface
    public void getFilterEncryptString(String encryptString) {
        final String filterUrl = "http://" + activity.serverUrl + "/" + activity.serverService + "/" + activity.apiMethod + ".aspx?link=" + encryptString;

        FilterOptionsTask asyncTask = new FilterOptionsTask(activity);
        asyncTask.execute(filterUrl);

        Log.d("filter url", filterUrl);
    }

    @JavascriptInterface
    public void getReportEncryptString(String encryptString) {
        final String reportUrl = "http://" + activity.serverUrl + "/" + activity.serverService + "/" + activity.apiMethod + ".aspx?link=" + encryptString;

        ReportUrlTask asyncTask = new ReportUrlTask(activity);
        asyncTask.execute(reportUrl);

        Log.d("report url", reportUrl);
    }

    @JavascriptInterface
    public void getUserListEncryptString(String encryptString) {
        final String userListUrl = "http://" + activity.serverUrl + "/" + activity.serverService + "/" + "getUserList.aspx?link=" + encryptString;

        UserListTask asyncTask = new UserListTask(activity);
        asyncTask.execute(userListUrl);

        Log.d("userlist url", userListUrl);
    }
}
