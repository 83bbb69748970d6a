/*
 * Deletes the history once the user confirms, then shows a success dialog whose OK button, through
 * ClearDataDoneListener, returns to the main page.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ClearDataConfirmListener implements DialogInterface.OnClickListener{
	final ClearDataClickListener parent;
	
	ClearDataConfirmListener(ClearDataClickListener parent){
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// The adapter is detached first, so the list shows no rows while the stored history for
		// userId is removed.
		parent.activity.historyList.setAdapter(null);
		parent.activity.database.deleteHistory(parent.activity.writableDb, parent.activity.userId);
		new AlertDialog.Builder(parent.activity.getActivity())
        .setTitle(parent.activity.deleteHistoryTitle)
        .setMessage(parent.activity.successText)
        .setPositiveButton(parent.activity.okText, new ClearDataDoneListener(this))
        .show();
	}
}
