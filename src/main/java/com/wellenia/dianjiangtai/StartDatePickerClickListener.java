/*
 * Opens a spinner-style date dialog seeded from the activity's start date and flips the start
 * arrow up while it is open. Its select and cancel buttons go to the confirm and cancel listeners.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

class StartDatePickerClickListener implements View.OnClickListener {

    final ReportActivity activity;

    StartDatePickerClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The end-date button clears this flag, so it records which of the two pickers was opened
        // last.
        activity.startDatePicking = true;

        activity.imgStartDate.setImageResource(R.drawable.arrow_up);

        String[] arrDate = activity.startDate.split("-");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());

        DatePicker dp = new DatePicker(activity.getActivity());
        dp.setCalendarViewShown(false);
        // startDate must split on '-' into year, one-based month and day, and the month is lowered
        // by one for DatePicker. Fewer parts, or parts that are not numbers, throw.
        dp.updateDate(Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1]) - 1, Integer.parseInt(arrDate[2]));

        builder.setTitle(activity.selectDateMessage);
        builder.setView(dp);

        builder.setPositiveButton(activity.selectLabel, new StartDatePickConfirmListener(this, dp)).setNegativeButton(activity.cancelLabel, new StartDatePickCancelListener(this));
        builder.show();
    }
}
