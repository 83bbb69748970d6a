/*
 * Confirm button of that period dialog: periodMode already holds the tapped choice, so it only
 * reloads attendance.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class FilterConfirmListener implements DialogInterface.OnClickListener {
    final AttendanceFilterClickListener parent;
    FilterConfirmListener(AttendanceFilterClickListener parent) {this.parent = parent;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The reload is skipped only when isAdmin and isAdminUi are both true.
        if ((!parent.activity.isAdmin) ||
                (parent.activity.isAdmin && !parent.activity.isAdminUi))
            parent.activity.loadAttendance();
    }
}
