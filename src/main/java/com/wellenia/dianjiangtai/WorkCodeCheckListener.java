/*
 * Shows the enabled or disabled work code icon to match the switch, and saves the state under
 * "workcode" as "true" or "false". Unlike the sound and time listeners, it does not refresh the
 * clock-in display.
 */
package com.wellenia.dianjiangtai;

import android.widget.CompoundButton;

class WorkCodeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;
	WorkCodeCheckListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.workcodeIcon.setImageResource(R.drawable.ic_able);
		} else {
			activity.workcodeIcon.setImageResource(R.drawable.ic_disable);
		}
		activity.prefs.edit().putString("workcode", String.valueOf(isChecked)).commit();
	}
}
