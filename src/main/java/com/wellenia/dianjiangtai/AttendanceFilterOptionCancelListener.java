/*
 * Runs when a dialog button is clicked. It puts the activity's selected index back to the value
 * captured at construction and hides the progress layout, so the dialog's choice is dropped.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class AttendanceFilterOptionCancelListener implements DialogInterface.OnClickListener {
	final AttendanceActivity activity;
	final int index;
	AttendanceFilterOptionCancelListener(AttendanceActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedIndex = index;
		activity.progressLayout.setVisibility(View.GONE);
	}
}
