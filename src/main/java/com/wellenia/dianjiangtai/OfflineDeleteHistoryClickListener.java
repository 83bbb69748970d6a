/*
 * Asks the user to confirm deleting the offline clock-in history. Only the yes button goes on, to
 * OfflineDeleteHistoryConfirmListener; no just closes the dialog.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.view.View;

class OfflineDeleteHistoryClickListener implements View.OnClickListener {

    final OfflineActivity activity;

    OfflineDeleteHistoryClickListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        builder.setTitle(activity.deleteHistoryLabel).setMessage(activity.deleteHistoryMsgLabel)
                .setPositiveButton(activity.yesLabel, new OfflineDeleteHistoryConfirmListener(this)).
                setNegativeButton(activity.noLabel, null).show();
    }
}
