package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class DeleteHistoryFinishListener implements DialogInterface.OnClickListener {
    final DeleteHistoryClickListener task;

    DeleteHistoryFinishListener(DeleteHistoryClickListener wrapper) {
        this.task = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.finish();
    }
}
