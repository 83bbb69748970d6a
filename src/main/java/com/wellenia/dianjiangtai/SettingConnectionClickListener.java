/*
 * Opens ConnectionActivity from the settings screen when the bound view is clicked. The intent is
 * built with the activity's context.
 */
package com.wellenia.dianjiangtai;

import android.content.Intent;
import android.view.View;

class SettingConnectionClickListener implements View.OnClickListener {
	final SettingActivity activity;
	SettingConnectionClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(activity.context, ConnectionActivity.class));
	}
}
