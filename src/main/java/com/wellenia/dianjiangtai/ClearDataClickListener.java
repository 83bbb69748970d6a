/*
 * Asks the user to confirm deleting the clock-in history. Yes hands off to
 * ClearDataConfirmListener, which deletes and reports, while No only closes the dialog.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.view.View;

class ClearDataClickListener implements View.OnClickListener{
	final ClockInActivity activity;
	
	ClearDataClickListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		new AlertDialog.Builder(activity.getActivity())
        .setTitle(activity.deleteHistoryTitle)
        .setMessage(activity.deleteHistoryMessage)
        .setPositiveButton(activity.yesText, new ClearDataConfirmListener(this))
        .setNegativeButton(activity.noText, null)
        .show();
	}
}
