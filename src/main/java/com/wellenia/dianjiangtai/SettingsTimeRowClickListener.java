/*
 * Lets a tap on the time row toggle the time switch. performClick runs the switch's change
 * listener.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class SettingsTimeRowClickListener implements View.OnClickListener {
	final SettingActivity activity;
	SettingsTimeRowClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.timeSwitch.performClick();
	}
}
