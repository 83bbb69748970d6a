package com.wellenia.dianjiangtai;

import android.view.View;

class ForwardFirstClickListener implements View.OnClickListener {
	final SettingActivity activity;
	ForwardFirstClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.timeSwitch.performClick();
	}
}
