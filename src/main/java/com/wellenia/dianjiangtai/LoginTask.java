/*
 * Runs a login request off the UI thread and reacts to the text it returns. The progress dialog is
 * shown from the constructor, so it appears as soon as the task is created, and it is dismissed
 * after showResult handles the response or when the task is cancelled. Known failure texts produce
 * error dialogs, with a retry offered for timeouts; any other text goes to
 * LoginActivity.handleLoginResponse.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 * An asynchronous task that dispatches login request and handle the result.
 */
class LoginTask extends AsyncTask<String, Object, String> {

    ProgressDialog progressDialog;
    final LoginActivity login;

    LoginTask(LoginActivity login) {
        this.login = login;
        progressDialog = ProgressDialog.show(login.context, "", login.loadingText);
    }

    /**
     * Dispatch login request
     *
     * @param params The first element is the login url
     * @return Login result string
     */
    @Override
    protected String doInBackground(String... params) {

        return fetchResult(params);
    }

    @Override
    protected void onPreExecute() {

        progressDialog.show();
    }

    /**
     * Handle the login result
     *
     * @param jsonResponse Response string
     */
    @Override
    protected void onPostExecute(String jsonResponse) {

        showResult(jsonResponse);
    }

    @Override
    protected void onCancelled() {

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    protected String fetchResult(String... params) {

        // params[0] must be present; calling execute with no arguments would throw
        // ArrayIndexOutOfBoundsException on the background thread.
        return login.fetchUrl(params[0]);
    }

    protected void showResult(String result) {

        Log.d("result", result);

        // Checks run in order: "wronghost" and "timeout" must match the whole text, ignoring case,
        // while "Service Unavailable" matches anywhere in it and is case-sensitive.
        if (result.equalsIgnoreCase("wronghost")) {
            new AlertDialog.Builder(login.context)
                    .setTitle(login.loginErrorTitle)
                    .setMessage(login.cantFindHostError)
                    .setPositiveButton(login.okText, null)
                    .show();
        } else if (result.contains("Service Unavailable")) {
            new AlertDialog.Builder(login.context)
                    .setTitle(login.loginErrorTitle)
                    .setMessage(login.cantConnectError)
                    .setPositiveButton(login.okText, null)
                    .show();
        } else if (result.equalsIgnoreCase("timeout")) {
            // The timeout dialog's positive button hands this task to LoginRetryListener, which
            // starts a fresh login through attemptLogin.
            new AlertDialog.Builder(login.context)
                    .setTitle(login.timeoutTitle)
                    .setMessage(login.messageTimeout)
                    .setPositiveButton(login.tryAgainButtonText, new LoginRetryListener(this))
                    .setNegativeButton(login.noText, null)
                    .show();
        } else {
            login.handleLoginResponse(result);
        }

        // Runs after every branch, so the progress dialog goes away whether an error dialog was
        // shown or the response was handled.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
