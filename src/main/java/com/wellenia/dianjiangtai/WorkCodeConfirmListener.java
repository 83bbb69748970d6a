/*
 * Submits the clock-in with selectedWorkCodeIndex, the list position stored by
 * WorkCodeSelectListener.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class WorkCodeConfirmListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	WorkCodeConfirmListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.submitClockIn(activity.selectedWorkCodeIndex);
	}
}
