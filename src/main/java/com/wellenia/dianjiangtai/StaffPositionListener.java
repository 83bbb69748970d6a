/*
 * Records the tapped row of a choice dialog as the staff activity's selected index.
 * StaffOptionSelectedListener reads that index later.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.util.Log;

class StaffPositionListener implements DialogInterface.OnClickListener {
	final StaffActivity activity;
	StaffPositionListener(StaffActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedIndex = which;
		Log.d("position", String.valueOf(which));
	}
}
