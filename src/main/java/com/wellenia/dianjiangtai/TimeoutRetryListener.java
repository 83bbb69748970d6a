/*
 * Retry button of the attendance timeout dialog: it calls the host's loadAttendance to start the
 * request again.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class TimeoutRetryListener implements DialogInterface.OnClickListener
{
    final AttendanceListTask task;

    TimeoutRetryListener(AttendanceListTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.loadAttendance();
    }
}
