/*
 * Runs when the period dialog is cancelled without a button, for example by back-press: like the
 * Cancel button, it restores the saved periodMode and hides progressLayout.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class FilterDismissListener implements DialogInterface.OnCancelListener {
    final AttendanceFilterClickListener parent;
    final int previousIndex;

    FilterDismissListener(AttendanceFilterClickListener parent, int previousMode) {
        this.parent = parent;
        this.previousIndex = previousMode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.activity.periodMode = previousIndex;
        parent.activity.progressLayout.setVisibility(View.GONE);
    }
}
