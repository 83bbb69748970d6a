/*
 * Opens a chooser for sending an email to a fixed support address. If no app can handle the send
 * intent, it shows a short toast.
 */
package com.wellenia.dianjiangtai;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class EmailSupportClickListener implements View.OnClickListener {
	final SettingActivity activity;
	EmailSupportClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		String[] receipent = {"support@company.example"};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, receipent);
		try {
			activity.startActivity(Intent.createChooser(emailIntent, activity.chooseEmailText));
			Log.i("Finished sending" , "");

		} catch (ActivityNotFoundException ex) {
			// Reached when no activity is found for the chooser intent. The user sees the toast
			// instead of the exception escaping the click handler.
			Toast.makeText(activity.context,
					"There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
