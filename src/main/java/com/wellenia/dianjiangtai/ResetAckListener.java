/*
 * Button handler for the notice shown by ResetDialogListener; its body takes no action, so the
 * button closes the notice.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ResetAckListener implements DialogInterface.OnClickListener{
	final ResetDialogListener parent;
	
	ResetAckListener(ResetDialogListener parent){
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	}
}
