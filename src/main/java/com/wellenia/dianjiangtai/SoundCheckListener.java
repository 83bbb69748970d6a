/*
 * Keeps the sound icon in step with its switch and saves the state under "sound" as "true" or
 * "false". If the activity is in clock-in mode, it then refreshes the clock-in display so the
 * change shows at once.
 */
package com.wellenia.dianjiangtai;

import android.widget.CompoundButton;

class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;
	SoundCheckListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.soundIcon.setImageResource(R.drawable.ic_sound);
		} else {
			activity.soundIcon.setImageResource(R.drawable.ic_soundx);
		}
		activity.prefs.edit().putString("sound", String.valueOf(isChecked)).commit();

		if (activity.mode == activity.clockInMode)
			activity.clockInFragment.refreshDisplay();
	}
}
