/*
 * Saves the chosen spinner position as the "date" preference. If the settings activity is in
 * clock-in mode, it also refreshes the clock-in display.
 */
package com.wellenia.dianjiangtai;

import android.view.View;
import android.widget.AdapterView;

class DateSpinnerListener implements AdapterView.OnItemSelectedListener {
	final SettingActivity activity;
	DateSpinnerListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored as text, so position 2 becomes "2". commit writes it before the
		// refresh below runs.
		activity.prefs.edit().putString("date", String.valueOf(position)).commit();

		if (activity.mode == activity.clockInMode)
			activity.clockInFragment.refreshDisplay();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
