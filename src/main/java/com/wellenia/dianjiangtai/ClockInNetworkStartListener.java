/*
 * Dialog button handler that starts location updates by calling the activity's startLocation with
 * 2.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ClockInNetworkStartListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	ClockInNetworkStartListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.startLocation(2);
	}
}
