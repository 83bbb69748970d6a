/*
 * Cancel button of the period dialog from AttendanceFilterClickListener: it restores the
 * periodMode saved before the dialog opened, undoing any item taps, and hides progressLayout.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class FilterCancelListener implements DialogInterface.OnClickListener {
    final AttendanceFilterClickListener parent;
    final int previousIndex;

    FilterCancelListener(AttendanceFilterClickListener parent, int previousMode) {
        this.parent = parent;
        this.previousIndex = previousMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.periodMode = previousIndex;
        parent.activity.progressLayout.setVisibility(View.GONE);
    }
}
