/*
 * Button handler for the user list unknown-host dialog and for its timeout dialog's negative
 * button; it posts a runnable that hides the progress layout.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class UserListWrongHostListener implements DialogInterface.OnClickListener
{
    final UserListTask task;

    UserListWrongHostListener(UserListTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.getActivity().runOnUiThread(new HideUserListWrongHostProgress(this));
    }
}
