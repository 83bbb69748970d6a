/*
 * Button handler for the attendance task's unknown-host dialog and for its timeout dialog's
 * negative button; a click hides the host's progress view on the UI thread.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class AttendanceWrongHostListener implements DialogInterface.OnClickListener
{
    final AttendanceListTask task;

    AttendanceWrongHostListener(AttendanceListTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.activity.runOnUiThread(new HideWrongHostProgress(this));
    }
}
