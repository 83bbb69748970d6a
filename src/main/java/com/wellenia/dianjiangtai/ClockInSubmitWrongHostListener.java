/*
 * After a host-not-found response, OK hands the failed request URL to showSubmitFailure, the same
 * method that receives offline clock-in URLs.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ClockInSubmitWrongHostListener implements DialogInterface.OnClickListener{
	final ClockInSubmitTask parent;
	
	ClockInSubmitWrongHostListener(ClockInSubmitTask parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.showSubmitFailure(parent.requestUrl);
	}
}
