/*
 * Shows the offline history page in place of the main page, which is set to GONE so it takes no
 * space.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class OfflineHistoryShowListener implements View.OnClickListener {

    final OfflineActivity activity;

    OfflineHistoryShowListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.mainPage.setVisibility(View.GONE);
        activity.historyPage.setVisibility(View.VISIBLE);
    }

}
