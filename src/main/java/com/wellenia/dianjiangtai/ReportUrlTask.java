/*
 * Has the host download a report in the background, then on the UI thread maps the returned string
 * to an outcome. The shared status strings raise dialogs, and a timeout offers a retry through
 * loadPdfReport. Any other reply that passes isPlainFileName is stored in the host's preferences
 * as the report path and file name. No progress view is touched, and a reply that fails the name
 * check is dropped without a message.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;

public class ReportUrlTask extends AsyncTask<String, Void, String> {
    final AttendanceActivity host;

    public ReportUrlTask(AttendanceActivity host) { this.host = host; }

    /**
     * Rejects "." and ".." and any name containing a slash, backslash or NUL character, so the
     * name cannot add directory levels after storageDir. For example, "a/b.pdf" fails and "b.pdf"
     * passes; an empty string also passes.
     */
    private static boolean isPlainFileName(String name) {
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    protected void onPreExecute() { super.onPreExecute(); }

    protected String doInBackground(String... urls) {
        return host.downloadPdf(urls[0]);
    }

    protected void onCancelled() { }

    protected void onPostExecute(String result) {
        String TIME_HOST_WRONG = "wronghost";
        String TIME_HOST_TIMEOUT = "timeout";

        if (result.equalsIgnoreCase(TIME_HOST_WRONG) == true) {
            // display error message
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantFindHostLabel)
                    .setPositiveButton(host.okLabel, null)
                    .show();
        } else if (result.contains("Service Unavailable")) {
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantConnectLabel)
                    .setPositiveButton(host.okLabel, null)
                    .show();
        } else if (result.equalsIgnoreCase(TIME_HOST_TIMEOUT) == true) {
            // display alert dialog
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.titleTimeoutLabel)
                    .setMessage(host.msgTimeoutLabel)
                    .setPositiveButton(host.tryAgainLabel, new ReportTimeoutListener(this))
                    .setNegativeButton(host.noLabel, null)
                    .show();
        } else if (isPlainFileName(result)) {
            // the response is the report file name
            host.prefs.edit().putString("ReportURL", host.storageDir + result).commit();
            // Two separate commits; ReportURL above joins storageDir and the name directly, with
            // no separator added between them.
            host.prefs.edit().putString("ReportFile", result).commit();
        }
    }
}
