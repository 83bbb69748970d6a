/*
 * Keeps the location icon in step with its switch, showing the every-time image when checked and
 * the once image otherwise. It saves the state under "location" as the text "true" or "false".
 */
package com.wellenia.dianjiangtai;

import android.widget.CompoundButton;

class LocationCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;
	LocationCheckListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.geoIcon.setImageResource(R.drawable.ic_everytime);
		} else {
			activity.geoIcon.setImageResource(R.drawable.ic_once);
		}
		activity.prefs.edit().putString("location", String.valueOf(isChecked)).commit();
	}
}
