/*
 * Writes each tapped row index into periodMode straight away, before confirmation, and logs it;
 * the cancel listeners undo this with the value saved when the dialog opened.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class FilterItemSelectListener implements DialogInterface.OnClickListener {
    final AttendanceFilterClickListener parent;
    FilterItemSelectListener(AttendanceFilterClickListener parent) {this.parent = parent;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.periodMode = which;
        Log.d("position", String.valueOf(which));
    }
}
