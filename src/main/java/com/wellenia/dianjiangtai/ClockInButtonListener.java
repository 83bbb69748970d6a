/*
 * Handles the clock-in button. It gives sound or vibration feedback, then shows an error dialog
 * and stops when offline. Otherwise it either opens the login page or submits directly, depending
 * on the workcode preference.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

class ClockInButtonListener implements View.OnClickListener{
	final ClockInActivity activity;
	
	ClockInButtonListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Only a sound value of "false" (any case) vibrates for 500 ms; a missing key defaults to
		// "true" and plays the beep.
		if (activity.prefs.getString("sound", "true").equalsIgnoreCase("false"))
			activity.vibrator.vibrate(500);
		else{
			// A beep still playing is rewound first so each tap restarts it.
			if (activity.beepPlayer.isPlaying())
				activity.beepPlayer.seekTo(0);
			activity.beepPlayer.start();
		}
		// Feedback comes before this check, so the user gets it even when offline.
		if (!activity.isNetworkAvailable()){
			new AlertDialog.Builder(activity.getActivity())
			.setTitle(activity.errorTitle)
			.setMessage(activity.noInternetError)
            .setPositiveButton(activity.okText, new ClockInButtonDialogListener(this))
            .show();
		}
		else if (activity.prefs.getString("workcode", "true").equalsIgnoreCase("true"))
			activity.loadLoginPage();
		else{
			// When workcode is anything but "true" (the default), the clock-in is sent with -1
			// without going through the login page.
			Log.d("clock", "start");
			activity.submitClockIn(-1);
		}
	}
}
