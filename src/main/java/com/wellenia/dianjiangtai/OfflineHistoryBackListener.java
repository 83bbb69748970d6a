/*
 * Returns from the offline history page to the main page, setting the history page to GONE so it
 * takes no space.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class OfflineHistoryBackListener implements View.OnClickListener {

    final OfflineActivity activity;

    OfflineHistoryBackListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.mainPage.setVisibility(View.VISIBLE);
        activity.historyPage.setVisibility(View.GONE);
    }
}
