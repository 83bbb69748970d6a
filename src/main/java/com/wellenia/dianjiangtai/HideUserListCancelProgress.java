/*
 * Runnable posted from the user list task's onCancelled; it hides the host's progress layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideUserListCancelProgress implements java.lang.Runnable
{
    final UserListTask task;

    HideUserListCancelProgress(UserListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
