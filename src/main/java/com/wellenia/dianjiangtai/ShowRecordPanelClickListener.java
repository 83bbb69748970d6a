/*
 * Shows the web report layout and makes the cloud report layout invisible while keeping its space,
 * the reverse of HideRecordPanelClickListener.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ShowRecordPanelClickListener implements View.OnClickListener {

    final ReportActivity activity;

    ShowRecordPanelClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.layoutWebReport.setVisibility(View.VISIBLE);
        activity.layoutCloudReport.setVisibility(View.INVISIBLE);
    }
}
