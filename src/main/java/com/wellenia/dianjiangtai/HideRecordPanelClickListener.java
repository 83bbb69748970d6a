/*
 * Switches the report screen back to the cloud report panel by showing it and making the web
 * report layout invisible, which keeps that layout's space.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class HideRecordPanelClickListener implements View.OnClickListener {

    final ReportActivity activity;

    HideRecordPanelClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.layoutWebReport.setVisibility(View.INVISIBLE);
        activity.layoutCloudReport.setVisibility(View.VISIBLE);
    }
}
