/*
 * Handles a date picked for the attendance report: a date the activity accepts is formatted as
 * yyyy-MM-dd, stored as the report start or end date and shown on the report button, while a
 * rejected date only raises an error dialog.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

class AttendanceDateSetListener implements DatePickerDialog.OnDateSetListener {
    final AttendanceActivity activity;

    AttendanceDateSetListener(AttendanceActivity attendanceActivity) {
        activity = attendanceActivity;
    }

    /**
     * DatePicker months are zero-based, so monthOfYear+1 is used for both the range check and the
     * text; values below 10 get a leading zero, so monthOfYear 2 and day 7 give "03" and "07".
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if(activity.isDateInRange(year, monthOfYear+1, dayOfMonth))
        {
            String reportDay;
            if(dayOfMonth > 9) {
                reportDay = String.valueOf(dayOfMonth);
            }
            else {
                reportDay = "0" + String.valueOf(dayOfMonth);
            }
            String reportMonth;
            if(monthOfYear+1 > 9) {
                reportMonth = String.valueOf(monthOfYear+1);
            }
            else {
                reportMonth = "0" + String.valueOf(monthOfYear+1);
            }
            String reportDate = String.valueOf(year) + "-" + reportMonth + "-" + reportDay;
            // checkAgainstEnd picks which field receives the date: true writes startDate, false
            // writes endDate.
            if(activity.checkAgainstEnd) {
                //report start
                activity.startDate = reportDate;
            }
            else {
                //report end
                activity.endDate = reportDate;
            }
            activity.reportButton.setText(reportDate);
        }
        else {
            // A rejected date leaves startDate, endDate and the button text unchanged; the OK
            // button has no listener and only dismisses the dialog.
            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.errorLabel)
                    .setMessage(activity.reportDateErrorLabel)
                    .setPositiveButton(activity.okLabel, null)
                    .show();
        }
    }
}
