/*
 * Handles the retry button of the clock-in timeout dialog by sending the owning task's activity
 * back to its login page; the dialog and the button index are ignored.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ClockInTimeoutListener implements DialogInterface.OnClickListener {
    final ClockInTask task;
	
	ClockInTimeoutListener(ClockInTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.loadLoginPage();
	}

}
