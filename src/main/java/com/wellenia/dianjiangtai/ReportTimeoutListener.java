/*
 * Retry button of the report timeout dialog: it calls the host's loadPdfReport to request the
 * report again.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ReportTimeoutListener implements DialogInterface.OnClickListener
{
    final ReportUrlTask task;

    ReportTimeoutListener(ReportUrlTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.loadPdfReport();
    }
}
