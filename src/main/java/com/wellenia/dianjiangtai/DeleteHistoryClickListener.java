/*
 * Dialog-button handler that deletes every history row of the activity's userId, then shows a
 * success dialog whose OK button finishes the activity through DeleteHistoryFinishListener.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DeleteHistoryClickListener implements DialogInterface.OnClickListener {
    final SubContentActivity activity;

    DeleteHistoryClickListener(SubContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletion happens before the success dialog appears; which button was pressed is not
        // checked.
        activity.dbHelper.deleteHistory(activity.database, activity.userId);
        new AlertDialog.Builder(activity.context)
                .setTitle(activity.deleteHistoryTitle)
                .setMessage(activity.successText)
                .setPositiveButton(activity.okText,
                        new DeleteHistoryFinishListener(this)).show();
    }
}
