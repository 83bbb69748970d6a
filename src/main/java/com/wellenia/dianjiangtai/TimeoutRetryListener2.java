package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

/**
 * Resends the clock-in, with the chosen work code when work codes are on.
 */
class TimeoutRetryListener2 implements DialogInterface.OnClickListener{
	final ClockInSubmitTask parent;
	
	TimeoutRetryListener2(ClockInSubmitTask parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Matches ClockInButtonListener: the default "true" means work codes are on.
		if (parent.activity.prefs.getString("workcode", "true").equalsIgnoreCase("true"))
			parent.activity.submitClockIn(parent.activity.locationAttempts);
		else
			parent.activity.submitClockIn(-1);
	}
}
