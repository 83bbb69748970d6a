/*
 * Exposes two methods to page JavaScript. getEncryptString posts a report download to the UI
 * thread with the encoded link. getUserListEncryptString starts the user-list download directly
 * with its encoded value.
 */
package com.wellenia.dianjiangtai;

import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class ReportJsBridge {
	final ReportActivity activity;
	public ReportJsBridge(ReportActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void getEncryptString(final String link) {
		// WebView calls JavaScript interface methods off the UI thread. The runnable updates
		// views, so it is posted to the UI thread.
		activity.getActivity().runOnUiThread(new EncryptedReportRunnable(this, Uri.encode(link)));
	}

	@JavascriptInterface
	public void getUserListEncryptString(String value) {
		String userListUrl = "http://" + activity.serverAddress + "/" + activity.serverService + "/getUserList.aspx?link=" + Uri.encode(value);
		ReportUserListTask userListTask = new ReportUserListTask(activity);
		userListTask.execute(userListUrl);
		Log.d("userlist url", userListUrl);
	}
}
