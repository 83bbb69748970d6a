/*
 * Runnable for the attendance unknown-host and timeout-negative buttons; it follows listener, task
 * and host to hide the progress layout.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideWrongHostProgress implements java.lang.Runnable
{
    final AttendanceWrongHostListener listener;

    HideWrongHostProgress(AttendanceWrongHostListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.task.host.progressLayout.setVisibility(View.GONE);
    }
}
