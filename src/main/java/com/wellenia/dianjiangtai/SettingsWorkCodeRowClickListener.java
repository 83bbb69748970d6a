/*
 * Lets a tap on the work code row toggle the work code switch. performClick runs the switch's
 * change listener.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class SettingsWorkCodeRowClickListener implements View.OnClickListener {
	final SettingActivity activity;
	SettingsWorkCodeRowClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.workcodeSwitch.performClick();
	}
}
