/*
 * Switches from the staff detail page to the location page and starts geocoding the address stored
 * for the selected staff member.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ShowMapClickListener implements View.OnClickListener {
    final StaffActivity activity;

    ShowMapClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.detailPage.setVisibility(View.GONE);
        activity.locationPage.setVisibility(View.VISIBLE);
        activity.geocodeLocation();
    }
}
