/*
 * Stores each tapped row index in periodMode at once and logs it; SearchFilterCancelListener and
 * SearchFilterDismissListener roll it back if the dialog is not confirmed.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class SearchFilterItemSelectListener implements DialogInterface.OnClickListener {
    final AttendanceSearchToggleListener parent;
    SearchFilterItemSelectListener(AttendanceSearchToggleListener parent) {this.parent = parent;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.periodMode = which;
        Log.d("position", String.valueOf(which));
    }
}
