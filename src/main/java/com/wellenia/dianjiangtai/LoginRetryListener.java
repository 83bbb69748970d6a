/*
 * Dialog button handler that starts the login again by calling attemptLogin on the task's
 * LoginActivity when the user chooses to retry.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class LoginRetryListener implements android.content.DialogInterface.OnClickListener {
    final LoginTask task;

    LoginRetryListener(LoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        task.login.attemptLogin();
    }
}
