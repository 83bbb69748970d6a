/*
 * Runs when the search period dialog is cancelled without a button, for example by back-press: it
 * restores the saved periodMode and hides progressLayout, as the Cancel button does.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class SearchFilterDismissListener implements DialogInterface.OnCancelListener {
    final AttendanceSearchToggleListener parent;
    final int previousIndex;

    SearchFilterDismissListener(AttendanceSearchToggleListener parent, int previousMode) {
        this.parent = parent;
        this.previousIndex = previousMode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.activity.periodMode = previousIndex;
        parent.activity.progressLayout.setVisibility(View.GONE);
    }
}
