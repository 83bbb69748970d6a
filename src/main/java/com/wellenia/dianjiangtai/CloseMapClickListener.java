/*
 * Leaves the map view by showing the staff detail page again and hiding the location page.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class CloseMapClickListener implements View.OnClickListener {
    final StaffActivity activity;

    CloseMapClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.detailPage.setVisibility(View.VISIBLE);
        activity.locationPage.setVisibility(View.GONE);
    }
}
