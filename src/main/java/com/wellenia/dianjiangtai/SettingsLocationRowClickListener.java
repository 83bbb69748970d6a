/*
 * Lets a tap anywhere on the location row toggle the location switch. performClick runs the
 * switch's own change listener.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class SettingsLocationRowClickListener implements View.OnClickListener {
	final SettingActivity activity;
	SettingsLocationRowClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.geoSwitch.performClick();
	}
}
