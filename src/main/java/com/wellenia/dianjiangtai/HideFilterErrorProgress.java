/*
 * Runnable posted when the filter reply is not valid JSON; it hides the host's progress layout
 * through the task.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideFilterErrorProgress implements java.lang.Runnable
{
    final FilterOptionsTask task;

    HideFilterErrorProgress(FilterOptionsTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
