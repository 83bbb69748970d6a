/*
 * Runs on a dialog button click. It puts the staff activity's selected index back to the value
 * captured at construction, undoing any row picked in the dialog.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class StaffOptionCancelListener implements DialogInterface.OnClickListener {
	final StaffActivity activity;
	final int index;
	StaffOptionCancelListener(StaffActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedIndex = index;
	}
}
