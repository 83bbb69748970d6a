package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Keeps the chosen work code list position; WorkCodeConfirmListener submits it.
 */
class WorkCodeSelectListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	WorkCodeSelectListener(ClockInActivity activity){
		this.activity = activity;	
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// The list index is stored in selectedWorkCodeIndex, which is used as the work code.
		activity.selectedWorkCodeIndex = which;
	    Log.d("position", String.valueOf(which));
	}
}
