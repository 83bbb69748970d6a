/*
 * Updates the offline clock text, then posts the activity's clockTask to run again at the next
 * whole second.
 */
package com.wellenia.dianjiangtai;

import android.os.SystemClock;
import android.text.format.DateFormat;

class OfflineClockTickRunnable implements Runnable {

    final OfflineActivity activity;

    OfflineClockTickRunnable(OfflineActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.adjustDate();
        activity.timeView.setText(DateFormat.format(activity.timeFormat, activity.calendar));
        activity.timeView.invalidate();
        long tick = SystemClock.uptimeMillis();
        // Rounds uptime up to the next whole second: tick 12345 gives 12345 + 655 = 13000, and
        // 13000 gives 14000.
        long newTick = tick + (1000L - tick % 1000L);
        activity.handler.postAtTime(activity.clockTask, newTick);
    }

}
