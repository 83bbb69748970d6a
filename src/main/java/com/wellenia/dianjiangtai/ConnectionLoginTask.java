package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConnectionLoginTask extends AsyncTask<String, Void, String> {

    final ConnectionActivity activity;
    ProgressDialog progressDialog;

    ConnectionLoginTask(ConnectionActivity activity) {
        this.activity = activity;
        progressDialog = ProgressDialog.show(this.activity.context, "",
                this.activity.serverConnecting);
    }

    @Override
    protected String doInBackground(String... urls) {
        return activity.fetchUrl(urls[0]);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onCancelled() {
        activity.loginTask = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        activity.loginTask = null;

        // dismiss login dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (response.equalsIgnoreCase("wronghost")) {
            // server unreachable
            new AlertDialog.Builder(activity.context)
                    .setTitle(activity.errorTitle)
                    .setMessage(activity.cantFindHostError)
                    .setPositiveButton(activity.okLabel, null).show();
        } else if (response.contains("Service Unavailable")) {
            new AlertDialog.Builder(activity.context)
                    .setTitle(activity.errorTitle)
                    .setMessage(activity.cantConnectError)
                    .setPositiveButton(activity.okLabel, null).show();
        }
        else if (response.equalsIgnoreCase("timeout")) {
            // Connection time out

            new AlertDialog.Builder(activity.context)
                    .setTitle(activity.timeoutTitle)
                    .setMessage(activity.timeoutMessage)
                    .setPositiveButton(activity.tryAgainLabel,
                            new ConnectionRetryListener(this))
                    .setNegativeButton(activity.noLabel, null).show();
        } else {
            // save selected server
            activity.saveServerSelection(activity.serverSpinner
                    .getSelectedItemPosition());

            if (activity.serverSpinner.getSelectedItemPosition() == ConnectionActivity.cloudIndex) {

                JSONArray jsonRespond = null;
                try {
                    jsonRespond = new JSONArray(response);
                    JSONObject user = jsonRespond.getJSONObject(0);
                    String rightaccess = user.getString("rightAccess");
                    Log.d("rightAccess", rightaccess);

                    // if no user right
                    if (rightaccess.equalsIgnoreCase("2")) {
                        new AlertDialog.Builder(activity.context)
                                .setTitle(activity.failedTitle)
                                .setMessage(activity.authFailed)
                                .setPositiveButton(activity.okLabel, null)
                                .show();
                    }
                    // has user right
                    else {
                        new AlertDialog.Builder(activity.context)
                                .setTitle(activity.successTitle)
                                .setMessage(activity.cloudSuccess)
                                .setPositiveButton(activity.okLabel,
                                        new ConnectionLoginOkListener(
                                                this)).show();
                    }

                } catch (JSONException e) {
                    Log.d("JSONException", e.getLocalizedMessage());
                }

            } else {
                new AlertDialog.Builder(activity.context)
                        .setTitle(activity.successTitle)
                        .setMessage(activity.webSuccess)
                        .setPositiveButton(activity.okLabel,
                                new ConnectionLoginCancelListener(this))
                        .show();

            }
        }

    }
}
