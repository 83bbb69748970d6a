/*
 * Hides the settings page panel when the bound view is clicked. ShowPanelClickListener makes the
 * panel visible again.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HidePanelClickListener implements View.OnClickListener {
	final SettingActivity activity;
	HidePanelClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.settingPage.setVisibility(View.GONE);
	}
}
