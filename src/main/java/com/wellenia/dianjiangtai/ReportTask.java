/*
 * Fetches a report through the activity's downloadFile in the background, then handles the
 * returned text on the UI thread. A known error text opens a dialog. Any other text is treated as
 * the report file name: progress goes to 70%, the next-step layout appears, and the name and its
 * address are saved to preferences.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

public class ReportTask extends AsyncTask<String, Integer, String> {
	final ReportActivity activity;

	public ReportTask(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... url) {
		// Only the first URL argument is used.
		return activity.downloadFile(url[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// Checks run in this order: exactly "wronghost", then any text containing "Service
		// Unavailable", then exactly "timeout". Only the timeout dialog offers a retry, through
		// ReportRetryListener.
		if (result.equalsIgnoreCase("wronghost")) {
			new AlertDialog.Builder(activity.getActivity()).setTitle(activity.errorLabel).setMessage(activity.cantFindHostMessage)
					.setPositiveButton(activity.okLabel, null).show();
		} else if (result.contains("Service Unavailable")) {
			new AlertDialog.Builder(activity.getActivity()).setTitle(activity.errorLabel).setMessage(activity.cantConnectMessage)
					.setPositiveButton(activity.okLabel, null).show();
		} else if (result.equalsIgnoreCase("timeout")) {
			new AlertDialog.Builder(activity.getActivity()).setTitle(activity.timeoutTitle).setMessage(activity.timeoutMessage)
					.setPositiveButton(activity.tryAgainLabel, new ReportRetryListener(this)).setNegativeButton(activity.noLabel, null).show();
		} else {
			activity.tvProgressStatus.setText("70%");
			activity.pbReport.setProgress(70);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			activity.layoutProgress.setVisibility(View.INVISIBLE);
			activity.layoutProceedTo.setVisibility(View.VISIBLE);
			activity.btnSelect.setEnabled(true);
			activity.tvReportName.setText(result);
			// The stored address is reportDir followed by the returned file name.
			activity.prefs.edit().putString("ReportURL", activity.reportDir + result).commit();
			activity.prefs.edit().putString("ReportFile", result).commit();
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task re-enables the select button, just as a successful one does.
		activity.btnSelect.setEnabled(true);
	}
}
