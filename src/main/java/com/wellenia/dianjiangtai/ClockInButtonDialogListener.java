/*
 * Button handler for the no-internet dialog from ClockInButtonListener; its click body takes no
 * action, so the button just closes the dialog.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ClockInButtonDialogListener implements DialogInterface.OnClickListener{
	final ClockInButtonListener parent;
	
	ClockInButtonDialogListener(ClockInButtonListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
