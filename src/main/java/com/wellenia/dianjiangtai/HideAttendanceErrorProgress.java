/*
 * Runnable posted after the attendance reply fails to parse as JSON; it hides the host's progress
 * layout, reached through the task.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideAttendanceErrorProgress implements java.lang.Runnable
{
    final AttendanceListTask task;

    HideAttendanceErrorProgress(AttendanceListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
