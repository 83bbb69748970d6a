package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

/**
 * Timeout handler during sync; it only closes the dialog.
 */
class SyncTimeoutListener implements DialogInterface.OnClickListener{
	final SyncTask parent;
	
	SyncTimeoutListener(SyncTask parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
