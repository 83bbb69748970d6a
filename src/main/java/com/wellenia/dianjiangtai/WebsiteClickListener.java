/*
 * Opens a fixed website address with ACTION_VIEW through a chooser, so the user picks which app
 * shows it. The chooser title is the activity's chooseAppText.
 */
package com.wellenia.dianjiangtai;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WebsiteClickListener implements View.OnClickListener {
	final SettingActivity activity;
	WebsiteClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Uri path = Uri.parse("http://www.company.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, path);
		activity.startActivity(Intent.createChooser(intent, activity.chooseAppText));
	}
}
