package com.wellenia.dianjiangtai;

import android.view.View;

class CloseDetailClickListener2 implements View.OnClickListener {
    final StaffActivity activity;

    CloseDetailClickListener2(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.detailPage.setVisibility(View.GONE);
        activity.listingLayout.setVisibility(View.VISIBLE);
    }
}
