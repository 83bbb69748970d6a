/*
 * Handles the retry button of the user-list timeout dialog by calling the activity's
 * loadLoginPage.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class UserListRetryListener implements DialogInterface.OnClickListener {
	final ReportUserListTask task;
	UserListRetryListener(ReportUserListTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.loadLoginPage();
	}
}
