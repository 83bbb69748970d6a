/*
 * Runnable for the filter unknown-host and timeout-negative buttons; it hides the progress layout
 * through listener, task and host.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideFilterWrongHostProgress implements java.lang.Runnable
{
    final FilterWrongHostListener listener;

    HideFilterWrongHostProgress(FilterWrongHostListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.task.host.progressLayout.setVisibility(View.GONE);
    }
}
