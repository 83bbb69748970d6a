/*
 * Returns from the staff detail page to the listing by swapping the visibility of the two layouts.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class CloseDetailClickListener implements View.OnClickListener {
    final StaffActivity activity;

    CloseDetailClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.detailPage.setVisibility(View.GONE);
        activity.listingLayout.setVisibility(View.VISIBLE);
    }
}
