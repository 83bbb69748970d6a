package com.wellenia.dianjiangtai;

import android.view.View;

class ForwardFourthClickListener implements View.OnClickListener {
	final SettingActivity activity;
	ForwardFourthClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.geoSwitch.performClick();
	}
}
