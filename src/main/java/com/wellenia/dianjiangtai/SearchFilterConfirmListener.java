/*
 * Confirm button of that period dialog: it clears the search text without submitting it, then
 * reloads attendance for the period already set by item taps.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class SearchFilterConfirmListener implements DialogInterface.OnClickListener {
    final AttendanceSearchToggleListener parent;
    SearchFilterConfirmListener(AttendanceSearchToggleListener parent) {this.parent = parent;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.searchView.setQuery("", false);
        parent.activity.loadAttendance();
    }
}
