/*
 * Runnable posted just before the empty user list dialog appears; it hides the host's progress
 * layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideUserListProgress implements java.lang.Runnable
{
    final UserListTask task;

    HideUserListProgress(UserListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
