/*
 * Runnable for the user list Service Unavailable dialog's button; it follows listener, task and
 * host to hide the progress layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideUserListServiceUnavailableProgress implements java.lang.Runnable
{
    final UserListServiceUnavailableListener listener;

    HideUserListServiceUnavailableProgress(UserListServiceUnavailableListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.task.host.progressLayout.setVisibility(View.GONE);
    }
}
