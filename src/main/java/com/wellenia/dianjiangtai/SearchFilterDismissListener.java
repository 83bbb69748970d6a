package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

/**
 * Back or outside tap: restores the previous period.
 */
class SearchFilterDismissListener implements DialogInterface.OnCancelListener {
    final AttendanceSearchToggleListener activity;
    final int previousIndex;

    SearchFilterDismissListener(AttendanceSearchToggleListener parent, int previousMode) {
        this.activity = parent;
        this.previousIndex = previousMode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.activity.periodMode = previousIndex;
        activity.activity.progressLayout.setVisibility(View.GONE);
    }
}
