package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

/**
 * Timeout handler during sync: sends the timed-out record again.
 */
class SyncTimeoutListener implements DialogInterface.OnClickListener{
	final SyncTask parent;
	
	SyncTimeoutListener(SyncTask parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.progressDialog.show();
		new SyncTask(parent.activity).execute(parent.currentUrl);
	}
}
