/*
 * When the end-date dialog is cancelled, turns the end-date arrow back to pointing down, undoing
 * the up arrow set when the dialog opened.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class EndDatePickCancelListener implements DialogInterface.OnClickListener {

    final EndDatePickerClickListener owner;

    EndDatePickCancelListener(EndDatePickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.imgEndDate.setImageResource(R.drawable.arrow_down);
    }
}
