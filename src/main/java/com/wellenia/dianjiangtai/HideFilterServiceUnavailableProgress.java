/*
 * Runnable for the filter Service Unavailable dialog's button; it follows listener, task and host
 * to hide the progress layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideFilterServiceUnavailableProgress implements java.lang.Runnable
{
    final FilterServiceUnavailableListener listener;

    HideFilterServiceUnavailableProgress(FilterServiceUnavailableListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.task.host.progressLayout.setVisibility(View.GONE);
    }
}
