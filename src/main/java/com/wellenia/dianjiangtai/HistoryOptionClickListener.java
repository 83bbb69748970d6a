/*
 * Click handler that calls showDeleteDialog on the SubContentActivity it was built with; the
 * clicked view is not used.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HistoryOptionClickListener implements View.OnClickListener {
    final SubContentActivity activity;

    HistoryOptionClickListener(SubContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDeleteDialog();
    }
}
