/*
 * When this dialog button is pressed, shows a notice, hides the location button, clears the
 * current location and stops location updates.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class ResetDialogListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	ResetDialogListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		new AlertDialog.Builder(activity.getActivity())
		.setTitle(activity.locationServiceTitle)
		.setMessage(activity.geolocationRejectText)
		.setPositiveButton(activity.okText, new ResetAckListener(this))
		.show();
		// show() does not block, so these steps run at once rather than after the notice is
		// acknowledged.
		activity.locationButton.setVisibility(View.GONE);
          	
		activity.resetCurrentLocation();
		activity.stopLocation();
	}
}
