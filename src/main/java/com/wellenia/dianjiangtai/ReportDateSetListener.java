/*
 * Handles a date picked for the report period. A date the activity accepts is stored as a
 * yyyy-MM-dd string in the start or end date field, and a localized label is shown beside it. A
 * date outside the allowed range opens an error dialog instead, and nothing is stored.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Locale;

class ReportDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ReportActivity activity;
	ReportDateSetListener(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker gives a zero-based month, so January arrives as 0 and is passed to the range
		// check as 1.
		if (activity.isWithinRange(year, monthOfYear + 1, dayOfMonth)) {
			activity.nowCalendar.set(year, monthOfYear, dayOfMonth);
			// The weekday name is formatted in US English, for example "Monday", and then passed
			// to localizeDayOrMonth.
			String day = activity.localizeDayOrMonth(new SimpleDateFormat("EEEE", Locale.US).format(activity.nowCalendar.getTime()));
			String date, month;

			// Pads the day to two digits, so 5 becomes "05" and 12 stays "12". The month is padded
			// the same way below.
			if (dayOfMonth > 9) {
				date = String.valueOf(dayOfMonth);
			} else {
				date = "0" + String.valueOf(dayOfMonth);
			}

			if (monthOfYear + 1 > 9) {
				month = String.valueOf(monthOfYear + 1);
			} else {
				month = "0" + String.valueOf(monthOfYear + 1);
			}

			// For year Y, month index 2 and day 7, this gives "Y-03-07".
			final String selectedDate = year + "-" + month + "-" + date;
			// The two-digit month text, for example "03", is what gets localized, not a month
			// name.
			String months = activity.localizeDayOrMonth(month);

			// The "date" preference chooses the order of day, month and year in the label
			String formatChoice = activity.prefs.getString("date", "0");
			String shortDate;
			// "0" orders the label weekday, month, day, year. "1" orders it weekday, day, month,
			// year. Any other value gives weekday, year, month, day.
			if (formatChoice.equalsIgnoreCase("0")) {
				shortDate = day + ", " + months + " " + date + ", " + year;
			} else if (formatChoice.equalsIgnoreCase("1")) {
				shortDate = day + ", " + date + " " + months + ", " + year;
			} else {
				shortDate = day + ", " + year + " " + months + ", " + date;
			}

			// The activity's startDatePicking flag decides which field receives the date. Both
			// branches also reset that field's arrow icon to point down.
			if (activity.startDatePicking) {
				activity.startDate = selectedDate;
				activity.imgStartDate.setImageResource(R.drawable.arrow_down);
				activity.tvSelectedStartDate.setText(shortDate);
			} else {
				activity.endDate = selectedDate;
				activity.imgEndDate.setImageResource(R.drawable.arrow_down);
				activity.tvSelectedEndDate.setText(shortDate);
			}
		} else {
			new AlertDialog.Builder(activity.getActivity()).setTitle(activity.errorLabel).setMessage(activity.selectPeriodMessage)
					.setPositiveButton(activity.okLabel, null).show();
		}
	}
}
