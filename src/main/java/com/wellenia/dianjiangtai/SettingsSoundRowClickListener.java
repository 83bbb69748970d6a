/*
 * Lets a tap anywhere on the sound row toggle the sound switch. performClick runs the switch's
 * change listener.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class SettingsSoundRowClickListener implements View.OnClickListener {
	final SettingActivity activity;
	SettingsSoundRowClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.soundSwitch.performClick();
	}
}
