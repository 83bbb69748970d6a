/*
 * Runs on the UI thread. It builds the cloud report address from the activity's server address,
 * service name and the link, starts a ReportTask on it, and sets progress to 30%.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;

class EncryptedReportRunnable implements Runnable {
	final ReportJsBridge bridge;
	final String link;
	EncryptedReportRunnable(ReportJsBridge bridge, String link) {
		this.bridge = bridge;
		this.link = link;
	}

	@Override
	public void run() {
		// ReportJsBridge has already URI-encoded the link, so it is appended to the query
		// unchanged.
		String reportUrl = "http://" + bridge.activity.serverAddress + "/" + bridge.activity.serverService + "/getCloudReport.aspx?link=" + link;
		ReportTask reportTask = new ReportTask(bridge.activity);
		reportTask.execute(reportUrl);

		Log.e("report url", reportUrl);

		bridge.activity.tvProgressStatus.setText("30%");
		bridge.activity.pbReport.setProgress(30);
	}
}
