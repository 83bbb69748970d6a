/*
 * Retries after a timeout by asking the activity to load the option list again.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final StaffListLoadTask task;

    RetryClickListener(StaffListLoadTask staffListLoadTask) {
        task = staffListLoadTask;
    }

    public void onClick(DialogInterface dialog, int which) {
        // loadOptionList reuses the current filterMode, so the retry fetches the same branch,
        // department or section list.
        task.activity.loadOptionList();
    }
}
