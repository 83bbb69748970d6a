/*
 * Runnable for the attendance Service Unavailable dialog's button; it follows listener, task and
 * host to hide the progress layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideServiceUnavailableProgress implements java.lang.Runnable
{
    final ServiceUnavailableListener listener;

    HideServiceUnavailableProgress(ServiceUnavailableListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.task.host.progressLayout.setVisibility(View.GONE);
    }
}
