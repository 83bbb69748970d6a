package com.wellenia.dianjiangtai;

import android.view.View;

class ForwardThirdClickListener implements View.OnClickListener {
	final SettingActivity activity;
	ForwardThirdClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.workcodeSwitch.performClick();
	}
}
