/*
 * Runnable posted once the filter options are handled; it sets the host's progress layout to GONE.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideFilterProgress implements java.lang.Runnable
{
    final FilterOptionsTask task;

    HideFilterProgress(FilterOptionsTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
