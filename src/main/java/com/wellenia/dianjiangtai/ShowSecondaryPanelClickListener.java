package com.wellenia.dianjiangtai;

import android.view.View;

class ShowSecondaryPanelClickListener implements View.OnClickListener {

    final OfflineActivity activity;

    ShowSecondaryPanelClickListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.mainPage.setVisibility(View.GONE);
        activity.infoPage.setVisibility(View.VISIBLE);
    }

}
