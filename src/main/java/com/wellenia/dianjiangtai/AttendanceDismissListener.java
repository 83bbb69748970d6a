/*
 * Runs when a dialog is cancelled. It puts the activity's selected index back to the value
 * captured at creation and hides the activity's progress layout.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class AttendanceDismissListener implements DialogInterface.OnCancelListener {
	final AttendanceActivity activity;
	final int index;
	AttendanceDismissListener(AttendanceActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.selectedIndex = index;
		activity.progressLayout.setVisibility(View.GONE);
	}
}
