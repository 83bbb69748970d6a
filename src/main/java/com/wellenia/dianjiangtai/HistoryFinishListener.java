/*
 * Handles OK in the history-cleared dialog: it reaches the history activity through the clear
 * listener that created it and finishes that activity.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class HistoryFinishListener implements DialogInterface.OnClickListener {
    final HistoryClearListener parent;

    HistoryFinishListener(HistoryClearListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.finish();
    }
}
