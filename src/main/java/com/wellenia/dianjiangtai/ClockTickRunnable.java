/*
 * Updates the on-screen clock once a second. It adjusts the activity's calendar, saves it to
 * preferences, shows it in timeFormat, then schedules timerTask for the next whole second.
 */
package com.wellenia.dianjiangtai;

import android.os.SystemClock;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

class ClockTickRunnable implements Runnable{
	final ClockInActivity activity;
	
	ClockTickRunnable(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void run() {
        activity.adjustDateTime();
        
        SimpleDateFormat frm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        String currentDate = frm.format(activity.calendar.getTime());
        // commit() writes synchronously on every tick.
        activity.prefs.edit().putString("currentserverdatetime", currentDate).commit();
        
        activity.timeText.setText(DateFormat.format(activity.timeFormat, activity.calendar));
        activity.timeText.invalidate();
        long now = SystemClock.uptimeMillis();  
        // Rounds up to the next full second of uptime: 12345 ms gives 12345 + 655 = 13000, while
        // an exact 13000 gives 14000.
        long next = now + (1000 - now % 1000);  
        activity.timerHandler.postAtTime(activity.timerTask, next);
	}
}
