/*
 * Runnable posted from the attendance task's onPreExecute; it makes the host's progress layout
 * visible.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ShowAttendanceProgress implements java.lang.Runnable
{
    final AttendanceListTask task;

    ShowAttendanceProgress(AttendanceListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.VISIBLE);
    }
}
