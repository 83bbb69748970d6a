/*
 * Runnable posted after the user list adapter is set; it hides the host's progress layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideUserListResultProgress implements java.lang.Runnable
{
    final UserListTask task;

    HideUserListResultProgress(UserListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
