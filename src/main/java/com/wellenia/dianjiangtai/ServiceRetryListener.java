/*
 * After a "Service Unavailable" response, OK passes the failed request URL to showSubmitFailure,
 * as ClockInSubmitWrongHostListener does for a missing host.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ServiceRetryListener implements DialogInterface.OnClickListener{
	final ClockInSubmitTask parent;
	
	ServiceRetryListener(ClockInSubmitTask parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.showSubmitFailure(parent.requestUrl);
	}
}
