package com.wellenia.dianjiangtai;

import android.view.View;

class HistoryRefreshListener implements View.OnClickListener {
    final HistoryActivity activity;

    HistoryRefreshListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDeleteDialog();
    }
}
