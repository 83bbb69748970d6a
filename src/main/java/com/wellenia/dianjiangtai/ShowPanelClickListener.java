/*
 * Makes the settings page panel visible when the bound view is clicked. HidePanelClickListener
 * hides it again.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
	final SettingActivity activity;
	ShowPanelClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.settingPage.setVisibility(View.VISIBLE);
	}
}
