package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class WrongHostRetryListener implements DialogInterface.OnClickListener
{
    final AttendanceListTask task;

    WrongHostRetryListener(AttendanceListTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.activity.runOnUiThread(new HideWrongHostProgress(this));
    }
}
