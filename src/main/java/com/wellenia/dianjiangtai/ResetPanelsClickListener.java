/*
 * Returns the offline screen to its main page, setting both the info page and the history page to
 * GONE so neither takes space.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ResetPanelsClickListener implements View.OnClickListener {

    final OfflineActivity activity;

    ResetPanelsClickListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.mainPage.setVisibility(View.VISIBLE);
        activity.infoPage.setVisibility(View.GONE);
        activity.mainPage.setVisibility(View.VISIBLE);
        activity.historyPage.setVisibility(View.GONE);
    }

}
