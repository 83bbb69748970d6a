/*
 * Handles the retry button of ReportTask's timeout dialog by asking the activity to load the
 * report again.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class ReportRetryListener implements DialogInterface.OnClickListener {
	final ReportTask task;
	ReportRetryListener(ReportTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.loadReport();
	}
}
