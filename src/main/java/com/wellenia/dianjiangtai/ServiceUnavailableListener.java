/*
 * Button handler for the attendance Service Unavailable dialog; a click uses the task's cached
 * activity to post a runnable that hides the host's progress layout.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ServiceUnavailableListener implements DialogInterface.OnClickListener
{
    final AttendanceListTask task;

    ServiceUnavailableListener(AttendanceListTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.activity.runOnUiThread(new HideServiceUnavailableProgress(this));
    }
}
