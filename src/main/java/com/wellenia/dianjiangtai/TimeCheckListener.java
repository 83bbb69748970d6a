/*
 * Shows the 24-hour icon when the time switch is checked and the 12-hour icon otherwise. It saves
 * the state under "time" as "true" or "false", and in clock-in mode it refreshes the clock-in
 * display.
 */
package com.wellenia.dianjiangtai;

import android.widget.CompoundButton;

class TimeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;
	TimeCheckListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.timeIcon.setImageResource(R.drawable.ic_24);
		} else {
			activity.timeIcon.setImageResource(R.drawable.ic_12);
		}
		activity.prefs.edit().putString("time", String.valueOf(isChecked)).commit();

		if (activity.mode == activity.clockInMode)
			activity.clockInFragment.refreshDisplay();
	}
}
