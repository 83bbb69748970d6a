/*
 * Shows the offline info page in place of the main page, which is set to GONE so it takes no
 * space.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class OfflineInfoShowListener implements View.OnClickListener {

    final OfflineActivity activity;

    OfflineInfoShowListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.mainPage.setVisibility(View.GONE);
        activity.infoPage.setVisibility(View.VISIBLE);
    }

}
