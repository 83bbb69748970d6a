/*
 * Runs on the UI handler and moves the shared sync progress bar to offlineRecordIndex, read at the
 * time it runs.
 */
package com.wellenia.dianjiangtai;

class SyncProgressRunnable implements Runnable{
	final SyncTask parent;
	
	SyncProgressRunnable(SyncTask parent){
		this.parent = parent;
	}
	
	public void run() {
		parent.activity.progressDialog.setProgress(parent.activity.offlineRecordIndex);
	}
}
