package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class UserListRetryListener implements DialogInterface.OnClickListener {
	final UserListTask2 task;
	UserListRetryListener(UserListTask2 task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.loadLoginPage();
	}
}
