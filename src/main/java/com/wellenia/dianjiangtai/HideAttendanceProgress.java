/*
 * Runnable posted after the attendance rows are bound to the list; it hides the host's progress
 * layout through the task.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideAttendanceProgress implements java.lang.Runnable
{
    final AttendanceListTask task;

    HideAttendanceProgress(AttendanceListTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.host.progressLayout.setVisibility(View.GONE);
    }
}
