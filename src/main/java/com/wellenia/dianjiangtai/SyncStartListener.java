/*
 * Starts uploading the offline records. It resets the shared index, shows a horizontal progress
 * dialog sized to the record count, and launches the first SyncTask, which chains the rest.
 */
package com.wellenia.dianjiangtai;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class SyncStartListener implements DialogInterface.OnClickListener{
	final ClockInActivity activity;
	
	SyncStartListener(ClockInActivity activity){
		this.activity = activity;	
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// offlineRecordIndex is the index of the record being sent; SyncTask moves it forward.
		activity.offlineRecordIndex = 0;
		// The dialog is stored on the activity because SyncTask, SyncProgressRunnable and
		// SyncTimeoutListener dismiss, update or reshow it.
		activity.progressDialog = new ProgressDialog(activity.getActivity());
		activity.progressDialog.setMessage(activity.offlineUploadingText);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.setProgress(0);
		activity.progressDialog.setMax(activity.offlineRecords.length);
		activity.progressDialog.setCanceledOnTouchOutside(false);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
		
		activity.syncTask = new SyncTask(activity);
		// offlineRecords must hold at least one entry, since record 0 is sent unconditionally.
		activity.syncTask.execute(activity.offlineRecords[0]);
	}
}
