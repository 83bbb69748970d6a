/*
 * Runnable posted before a user list request starts; it makes the host's progress layout visible.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ShowUserListProgress implements java.lang.Runnable
{
    final UserListTask task;

    ShowUserListProgress(UserListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.VISIBLE);
    }
}
