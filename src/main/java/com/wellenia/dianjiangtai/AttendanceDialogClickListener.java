/*
 * Records which dialog item the user tapped by storing its index in the attendance activity's
 * selectedIndex, and logs that index.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class AttendanceDialogClickListener implements DialogInterface.OnClickListener {

    final AttendanceActivity activity;

    AttendanceDialogClickListener(AttendanceActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // For a list item this is its position; a button click would store a negative
        // DialogInterface.BUTTON_ constant instead.
        activity.selectedIndex = i;
        Log.d("position", String.valueOf(i));
    }
}
