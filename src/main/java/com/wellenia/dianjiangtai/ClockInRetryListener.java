/*
 * Retry button handler that calls the activity's checkLocationSettings again.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ClockInRetryListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	ClockInRetryListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.checkLocationSettings();
	}
}
