/*
 * After the delete is confirmed, removes the current user's history through the database helper
 * and refreshes the list. It then shows a success dialog whose OK button returns to the main
 * panel.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.DialogInterface;

class OfflineDeleteHistoryConfirmListener implements DialogInterface.OnClickListener {

    final OfflineDeleteHistoryClickListener listener;

    OfflineDeleteHistoryConfirmListener(OfflineDeleteHistoryClickListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        listener.activity.dbHelper.deleteHistory(listener.activity.database, listener.activity.userId);
        // This is the same empty-query call the search close listener makes, run after the rows
        // are removed.
        listener.activity.filterHistory("");

        AlertDialog.Builder builder = new AlertDialog.Builder(listener.activity.context);
        builder.setTitle(listener.activity.deleteHistoryLabel).setMessage(listener.activity.successLabel)
                .setPositiveButton(listener.activity.okLabel, new ShowMainPanelListener(this)).show();
    }
}
