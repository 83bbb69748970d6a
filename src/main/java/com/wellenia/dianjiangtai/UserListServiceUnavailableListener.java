/*
 * Button handler for the user list Service Unavailable dialog; a click posts a runnable that hides
 * the host's progress layout.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class UserListServiceUnavailableListener implements DialogInterface.OnClickListener
{
    final UserListTask task;

    UserListServiceUnavailableListener(UserListTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.getActivity().runOnUiThread(new HideUserListServiceUnavailableProgress(this));
    }
}
