/*
 * Background request to the filter endpoint whose only visible effect is error reporting.
 * doInBackground fetches the URL through activity.fetchUrl and onPostExecute passes the text to
 * showResult, which shows a dialog for a missing host, an unavailable service or a timeout and
 * otherwise does nothing with the response. cancelled is set by onCancelled and cleared by
 * NotificationFilterRunnable just before execute.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;

public class NotificationFilterTask extends AsyncTask<String, Object, String> {

    boolean cancelled = false;
    final NotificationActivity activity;

    public NotificationFilterTask(NotificationActivity na) {

        activity = na;
    }

    @Override
    protected String doInBackground(String... params) {

        return fetchResult(params);
    }

    @Override
    protected void onCancelled() {

        cancelled = true;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {

        showResult(result);
    }

    protected String fetchResult(String... params) {

        return activity.fetchUrl(params[0]);
    }

    protected void showResult(String result) {

        // Checks run in order: "wronghost" and "timeout" must match the whole text, ignoring case,
        // while "Service Unavailable" is a case-sensitive match anywhere in the response.
        if (result.equalsIgnoreCase("wronghost")) {
            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.errorLabel)
                    .setMessage(activity.cantFindHostError)
                    .setPositiveButton(activity.okLabel, null)
                    .show();
        } else if (result.contains("Service Unavailable")) {
            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.errorLabel)
                    .setMessage(activity.cantConnectError)
                    .setPositiveButton(activity.okLabel, null)
                    .show();
        } else if (result.equalsIgnoreCase("timeout")) {
            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.timeoutTitle)
                    .setMessage(activity.messageTimeout)
                    .setPositiveButton(activity.tryAgainLabel, new NotificationFilterRetryListener(this))
                    .setNegativeButton(activity.noLabel, null)
                    .show();
        }
    }
}
