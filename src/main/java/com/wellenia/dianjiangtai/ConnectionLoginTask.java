/*
 * Sends the connection-check request on a background thread and turns the reply into a dialog on
 * the UI thread. The constructor already shows the progress dialog and onPreExecute calls show on
 * it again. onPostExecute or onCancelled dismiss the dialog and clear the activity's loginTask
 * reference. Sentinel replies produce error or retry dialogs. Any other reply first saves the
 * spinner's server choice. For the cloud entry the code then reads rightAccess from the first
 * array element, while any other entry is accepted without parsing.
 */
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
    /**
     * The dialog is shown from the constructor, so creating a task puts it on screen even before
     * execute, and the task must be constructed on the UI thread.
     */
    ProgressDialog progressDialog;

    ConnectionLoginTask(ConnectionActivity activity) {
        this.activity = activity;
        progressDialog = ProgressDialog.show(this.activity.context, "",
                this.activity.dialogconnectStr);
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
        // loginTask is reset to null whichever way the task ends, here on cancel and below on
        // completion.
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

        // "wronghost" and "timeout" are compared ignoring case, while "Service Unavailable"
        // matches as a substring. The timeout dialog's retry button calls onConnectClicked again
        // through ConnectionRetryListener, starting a fresh attempt.
        if (response.equalsIgnoreCase("wronghost")) {
            // server unreachable
            new AlertDialog.Builder(activity.context)
                    .setTitle(activity.errorStr)
                    .setMessage(activity.cantFindHostErrorStr)
                    .setPositiveButton(activity.okStr, null).show();
        } else if (response.contains("Service Unavailable")) {
            new AlertDialog.Builder(activity.context)
                    .setTitle(activity.errorStr)
                    .setMessage(activity.cantConnectErrorStr)
                    .setPositiveButton(activity.okStr, null).show();
        }
        else if (response.equalsIgnoreCase("timeout")) {
            // Connection time out

            new AlertDialog.Builder(activity.context)
                    .setTitle(activity.timeoutTitleStr)
                    .setMessage(activity.timeoutStr)
                    .setPositiveButton(activity.tryagainStr,
                            new ConnectionRetryListener(this))
                    .setNegativeButton(activity.noStr, null).show();
        } else {
            // save selected server
            activity.saveServerSelection(activity.sp_server
                    .getSelectedItemPosition());

            // The server choice has already been saved for every non-sentinel reply, including
            // cloud replies that later fail parsing or are denied rights. cloudIndex marks the one
            // spinner position whose reply is parsed as a JSON user list.
            if (activity.sp_server.getSelectedItemPosition() == ConnectionActivity.cloudIndex) {

                JSONArray jsonRespond = null;
                try {
                    jsonRespond = new JSONArray(response);
                    // Only the first user object is read; an empty array throws JSONException and
                    // shows the connection error.
                    JSONObject user = jsonRespond.getJSONObject(0);
                    String rightaccess = user.getString("rightAccess");
                    Log.d("rightAccess", rightaccess);

                    // if no user right
                    if (rightaccess.equalsIgnoreCase("2")) {
                        // rightAccess "2" means no user right: it shows an authentication failure
                        // and the screen stays open. Any other value, for example "1", counts as
                        // granted, and pressing OK finishes with Login=true.
                        new AlertDialog.Builder(activity.context)
                                .setTitle(activity.wronguserStr)
                                .setMessage(activity.authenticationFailStr)
                                .setPositiveButton(activity.okStr, null)
                                .show();
                    }
                    // has user right
                    else {
                        new AlertDialog.Builder(activity.context)
                                .setTitle(activity.successTitleStr)
                                .setMessage(activity.cloudSuccessStr)
                                .setPositiveButton(activity.okStr,
                                        new ConnectionLoginOkListener(
                                                this)).show();
                    }

                } catch (JSONException e) {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // log call always gets a string.
                    Log.d("JSONException", String.valueOf(e.getLocalizedMessage()));
                    new AlertDialog.Builder(activity.context)
                            .setTitle(activity.errorStr)
                            .setMessage(activity.cantConnectErrorStr)
                            .setPositiveButton(activity.okStr, null).show();
                }

            } else {
                // A non-cloud server is accepted on any non-sentinel reply, and pressing OK
                // finishes with Login=false through ConnectionLoginCancelListener.
                new AlertDialog.Builder(activity.context)
                        .setTitle(activity.successTitleStr)
                        .setMessage(activity.webSuccessStr)
                        .setPositiveButton(activity.okStr,
                                new ConnectionLoginCancelListener(this))
                        .show();

            }
        }

    }
}
