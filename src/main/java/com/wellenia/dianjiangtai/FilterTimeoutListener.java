/*
 * Retry button of the filter timeout dialog: it starts a new filter request through the host's
 * loadFilterOptions, leaving the progress view as is.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class FilterTimeoutListener implements DialogInterface.OnClickListener
{
    final FilterOptionsTask task;

    FilterTimeoutListener(FilterOptionsTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.loadFilterOptions();
    }
}
