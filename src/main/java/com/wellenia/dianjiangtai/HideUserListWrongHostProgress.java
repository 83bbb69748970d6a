/*
 * Runnable for the user list unknown-host and timeout-negative buttons; it hides the progress
 * layout through the listener's task.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideUserListWrongHostProgress implements java.lang.Runnable
{
    final UserListWrongHostListener listener;

    HideUserListWrongHostProgress(UserListWrongHostListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.task.host.progressLayout.setVisibility(View.GONE);
    }
}
