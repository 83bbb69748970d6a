/*
 * After a host-not-found response during sync, OK deletes the record for currentUrl and reports
 * the offline upload as failed, the same steps SyncServiceRetryListener takes; nothing is resent.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SyncWrongHostRetryListener implements DialogInterface.OnClickListener{
	final SyncTask parent;
	
	SyncWrongHostRetryListener(SyncTask parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.database.deleteRecord(parent.activity.writableDb, parent.currentUrl);
		new AlertDialog.Builder(parent.activity.getActivity())
		.setTitle(parent.activity.errorTitle)
		.setMessage(parent.activity.offlineSubmitFailText)
        .setPositiveButton(parent.activity.okText, null)
        .show();
	}
}
