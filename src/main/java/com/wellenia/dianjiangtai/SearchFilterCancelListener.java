/*
 * Cancel button of the period dialog from AttendanceSearchToggleListener: it puts back the
 * periodMode saved before the dialog opened, discarding item taps, and hides progressLayout.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class SearchFilterCancelListener implements DialogInterface.OnClickListener {
    final AttendanceSearchToggleListener parent;
    final int previousIndex;

    SearchFilterCancelListener(AttendanceSearchToggleListener parent, int previousMode) {
        this.parent = parent;
        this.previousIndex = previousMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.periodMode = previousIndex;
        parent.activity.progressLayout.setVisibility(View.GONE);
    }
}
