/*
 * Positive button of the timeout dialog: it restarts loading by calling loadStaffContact on the
 * task's activity.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class StaffLoadRetryListener implements DialogInterface.OnClickListener {
    final StaffLoadTask task;
    StaffLoadRetryListener(StaffLoadTask inTask) {task = inTask;}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.activity.loadStaffContact();
    }
}
