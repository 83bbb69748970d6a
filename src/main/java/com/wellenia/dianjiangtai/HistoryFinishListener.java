package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class HistoryFinishListener implements DialogInterface.OnClickListener {
    final HistoryClearListener task;

    HistoryFinishListener(HistoryClearListener wrapper) {
        this.task = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.finish();
    }
}
