/*
 * Runnable posted when the user list reply fails to parse as JSON; it hides the progress layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideUserListErrorProgress implements java.lang.Runnable
{
    final UserListTask task;

    HideUserListErrorProgress(UserListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
