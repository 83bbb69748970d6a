/*
 * Sends the user to the system location source settings through startActivityForResult with
 * request code 0, so the activity is told with that code when the user comes back.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	LocationSettingsListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        activity.startActivityForResult( myIntent,0 );
	}
}
