/*
 * Opens the activity's delete confirmation dialog when its view is clicked; the clicked view is
 * not inspected.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HistoryDeleteClickListener implements View.OnClickListener {
    final HistoryActivity activity;

    HistoryDeleteClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDeleteDialog();
    }
}
