package com.wellenia.dianjiangtai;

import android.view.View;

class ForwardSecondClickListener implements View.OnClickListener {
	final SettingActivity activity;
	ForwardSecondClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.soundSwitch.performClick();
	}
}
