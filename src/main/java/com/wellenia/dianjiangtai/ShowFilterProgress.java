/*
 * Runnable posted before a filter request starts; it makes the host's progress layout visible.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ShowFilterProgress implements java.lang.Runnable
{
    final FilterOptionsTask task;

    ShowFilterProgress(FilterOptionsTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.VISIBLE);
    }
}
