/*
 * Passes the date chosen in the end-date dialog's picker to the activity's shared date-set
 * listener when the select button is pressed.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.widget.DatePicker;

class EndDatePickConfirmListener implements DialogInterface.OnClickListener {

    final EndDatePickerClickListener owner;
    final DatePicker picker;

    EndDatePickConfirmListener(EndDatePickerClickListener owner, DatePicker picker) {
        this.owner = owner;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens if no listener is set; the month is passed zero-based, as DatePicker
        // reports it.
        if (owner.activity.dateSetListener != null) {
            owner.activity.dateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(),
                    picker.getDayOfMonth());
        }
    }
}
