/*
 * Confirms the delete-history dialog. It removes the current user's history through the activity's
 * database helper, then shows a success dialog whose OK button closes the history screen.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.DialogInterface;

class HistoryClearListener implements DialogInterface.OnClickListener {
    final HistoryActivity activity;

    HistoryClearListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletion runs on the UI thread before the dialog is built, so the success dialog appears
        // only after deleteHistory returns.
        activity.dbHelper.deleteHistory(activity.database, activity.userId);
        new AlertDialog.Builder(activity.context)
                .setTitle(activity.deleteHistoryTitle)
                .setMessage(activity.successLabel)
                .setPositiveButton(activity.okLabel,
                        new HistoryFinishListener(this)).show();
    }
}
