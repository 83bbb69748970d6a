/*
 * Runs when a dialog is cancelled. It puts the staff activity's selected index back to the value
 * captured at construction.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class StaffDismissListener implements DialogInterface.OnCancelListener {
	final StaffActivity activity;
	final int index;
	StaffDismissListener(StaffActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.selectedIndex = index;
	}
}
