/*
 * Fetches notification counts in the background and applies them on the UI thread. doInBackground
 * passes its first parameter as a URL to the activity's fetchUrl, and onPostExecute hands the text
 * to showResult. showResult maps known error strings to dialogs. Otherwise it writes unread counts
 * per group into shared preferences, refreshes the badge and loads the next page. The
 * swipe-refresh spinner is stopped on each branch.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCountTask extends AsyncTask {

    final NotificationActivity activity;

    /**
     * Set when the task is cancelled; AsyncTask then calls onCancelled instead of onPostExecute.
     */
    boolean cancelled;


    public NotificationCountTask(NotificationActivity activity)
    {
        this.cancelled = false;
        this.activity = activity;
    }

    protected String requestNotifications(String... urls)
    {
        Log.d("doInBackground", "enter");
        return this.activity.fetchUrl(urls[0]);
    }

    protected void showResult(String result) {
        // onPostExecute already runs on the UI thread, so this runnable executes at once, before
        // the checks below.
        this.activity.getActivity().runOnUiThread(new NotificationResultRunnable(this, result));

        // Each error branch shows its dialog, stops the spinner and returns early, skipping the
        // counters and loadNextPage.
        if (result.isEmpty()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity.getActivity());
            alertDialogBuilder.setTitle(this.activity.errorLabel).setMessage(this.activity.loginAgainMessage).setPositiveButton(this.activity.okLabel, null).show();
            this.activity.gridRefresh.setRefreshing(false);
            return;
        }
        else if (result.equalsIgnoreCase("wronghost")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity.getActivity());
            alertDialogBuilder.setTitle(this.activity.errorLabel).setMessage(this.activity.cantFindHostError).setPositiveButton(this.activity.okLabel, null).show();
            this.activity.gridRefresh.setRefreshing(false);
            return;
        }
        else if (result.contains("Service Unavailable")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity.getActivity());
            alertDialogBuilder.setTitle(this.activity.errorLabel).setMessage(this.activity.cantConnectError).setPositiveButton(this.activity.okLabel, null).show();
            this.activity.gridRefresh.setRefreshing(false);
            return;
        }
        else if (result.equalsIgnoreCase("timeout")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity.getActivity());
            // Only the timeout case offers a retry, and the retry loads the count again.
            alertDialogBuilder.setTitle(this.activity.timeoutTitle).setMessage(this.activity.messageTimeout).setPositiveButton(this.activity.tryAgainLabel, new NotificationCountRetryListener(this)).setNegativeButton(this.activity.noLabel, null).show();
            this.activity.gridRefresh.setRefreshing(false);
            return;
        }
        Log.d("index", String.valueOf(this.activity.selectedType));
        // An empty array means neither group has unread items, so both counters are set to 0.
        if (result.equalsIgnoreCase("[]")) {
            this.activity.prefs.edit().putString("announcementCounter", "0").commit();
            this.activity.prefs.edit().putString("attendanceCounter", "0").commit();
            this.activity.refreshBadge();
        }
        else {
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject countObject = jsonArray.getJSONObject(i);
                    String msgGroup = countObject.getString("message_group");
                    String total = countObject.getString("total");

                    if (msgGroup.equalsIgnoreCase("1")) {
                        // A group's counter is skipped while that type is on screen, unless a
                        // pull-refresh is running. For example, selectedType 1 with no refresh
                        // keeps the old announcement count but still updates attendance.
                        if (this.activity.selectedType != 1 || this.activity.gridRefresh.isRefreshing())
                            this.activity.prefs.edit().putString("announcementCounter", total).commit();
                    }
                    else if (msgGroup.equalsIgnoreCase("2")) {
                        if (this.activity.selectedType != 2 || this.activity.gridRefresh.isRefreshing())
                            this.activity.prefs.edit().putString("attendanceCounter", total).commit();
                    }
                }
            }
            catch (JSONException e) {
                // A bad entry ends the loop; counters already written stay, and the badge is still
                // refreshed.
                Log.d("JSONException", e.getMessage());
            }

            this.activity.refreshBadge();
        }

        this.activity.loadNextPage();
        this.activity.gridRefresh.setRefreshing(false);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The first parameter must be the URL string.
        return requestNotifications((String) objects[0]);
    }

    @Override
    protected void onCancelled()
    {
        this.cancelled = true;
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((String) o);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

}
