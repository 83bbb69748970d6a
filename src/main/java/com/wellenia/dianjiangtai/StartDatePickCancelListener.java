/*
 * When the start-date dialog is cancelled, turns the start-date arrow back to pointing down,
 * undoing the up arrow set when the dialog opened.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class StartDatePickCancelListener implements DialogInterface.OnClickListener {

    final StartDatePickerClickListener owner;

    StartDatePickCancelListener(StartDatePickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.imgStartDate.setImageResource(R.drawable.arrow_down);
    }
}
