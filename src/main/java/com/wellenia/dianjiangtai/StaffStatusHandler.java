/*
 * Shows the "status" string from each message's data bundle in the staff status view. Because a
 * Handler is used, other threads can post status text to it.
 */
package com.wellenia.dianjiangtai;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class StaffStatusHandler extends Handler {
	final StaffActivity activity;
	StaffStatusHandler(StaffActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		activity.pbStatusView.setText(b.getString("status"));
	}
}
