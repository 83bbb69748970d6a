/*
 * Fetches one page of notifications in the background and applies it on the UI thread.
 * doInBackground passes the URL to activity.fetchUrl; onPostExecute re-enables the list controls,
 * then either shows an error dialog or stores the page and rebuilds the list from the database. An
 * empty JSON array means there are no more pages and switches the list footer to end-of-data.
 * NotificationJsBridge creates a new task for each request and clears cancelled before calling
 * execute.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

public class NotificationLoadTask extends AsyncTask<String, Object, String> {

    boolean cancelled = false;
    Thread worker = null;
    NotificationActivity targetActivity;

    final NotificationActivity activity;
    public NotificationLoadTask(NotificationActivity na) {

        activity = na;
    }

    @Override
    protected String doInBackground(String... params) {

        return fetchResult(params);
    }

    @Override
    protected void onCancelled() {

        // Runs on the UI thread in place of onPostExecute, so it restores the connecting indicator
        // and grid itself; if worker is set and still alive, it blocks until that thread finishes.
        Log.d("n onCancelled", "enter");
        activity.connectingView.setVisibility(View.INVISIBLE);
        activity.gridView.setEnabled(true);
        cancelled = true;

        if (worker != null && worker.isAlive()) {

            try {
                worker.join();
            } catch (InterruptedException e) {
                Log.d("InterruptedException", e.getMessage());
                e.printStackTrace();
            }
        }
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

        Log.d("doInBackground", "enter");
        return activity.fetchUrl(params[0]);
    }

    protected void showResult(String result) {

        // Every outcome ends the load. Clearing loadingList re-enables menu, search, refresh and
        // "Try again" (loadNextPage returns at once while it is set).
        activity.loadingList = false;
        activity.listView.setEnabled(true);
        activity.listBackButton.setEnabled(true);
        activity.listRefresh.setRefreshing(false);
        activity.gridView.setEnabled(true);
        activity.connectingView.setVisibility(View.INVISIBLE);

        // Checks run in order: an empty body shows the log-in-again message, then exact
        // "wronghost", the "Service Unavailable" substring and exact "timeout", all others being
        // data; for example "TIMEOUT" gets the retry dialog, and "[]" reaches the data branch.
        if (result.isEmpty()) {
            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.errorLabel)
                    .setMessage(activity.loginAgainMessage)
                    .setPositiveButton(activity.okLabel, null)
                    .show();
        } else if (result.equalsIgnoreCase("wronghost")) {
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
                    .setPositiveButton(activity.tryAgainLabel, new NotificationLoadRetryListener(this))
                    .setNegativeButton(activity.noLabel, null)
                    .show();
        } else {
            // "[]" is an empty page: nothing is saved and the end-of-data footer is installed;
            // runOnUiThread runs it at once because onPostExecute is already on the UI thread.
            if (!result.equalsIgnoreCase("[]")) {
                activity.saveNotifications(result);
            } else {
                activity.getActivity().runOnUiThread(new NotificationEndOfDataRunnable(this, result));
            }

            // The list is rebuilt from the database in both cases, so rows saved by earlier pages
            // still show after an empty page.
            activity.loadFromDatabase();
            activity.refreshBadge();

            activity.prepareList();
            activity.smallBadge = false;
        }
    }
}
