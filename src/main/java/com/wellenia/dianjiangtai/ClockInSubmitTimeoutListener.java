/*
 * Resends a timed-out clock-in. With the workcode preference "true" (also the default) it reuses
 * selectedWorkCodeIndex; otherwise it passes -1, as ClockInButtonListener does.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ClockInSubmitTimeoutListener implements DialogInterface.OnClickListener{
	final ClockInSubmitTask parent;
	
	ClockInSubmitTimeoutListener(ClockInSubmitTask parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (parent.activity.prefs.getString("workcode", "true").equalsIgnoreCase("true"))
			parent.activity.submitClockIn(parent.activity.selectedWorkCodeIndex);
		else
			parent.activity.submitClockIn(-1);
	}
}
