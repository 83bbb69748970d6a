/*
 * Retry button of the user list timeout dialog: it reloads the host's login page through
 * loadLoginPage instead of repeating the request.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class UserListTimeoutListener implements DialogInterface.OnClickListener
{
    final UserListTask task;

    UserListTimeoutListener(UserListTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.loadLoginPage();
    }
}
