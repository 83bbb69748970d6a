/*
 * Dialog button handler that starts location updates by calling the activity's startLocation with
 * 1.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ClockInGpsStartListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	ClockInGpsStartListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.startLocation(1);
	}
}
