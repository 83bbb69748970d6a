/*
 * Forwards a tap on the attached view to StaffDetailActivity.callStaff; the clicked view itself is
 * not used.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class StaffDetailActionListener implements View.OnClickListener {
    final StaffDetailActivity activity;
    StaffDetailActionListener(StaffDetailActivity detailActivity) {activity = detailActivity;}

    @Override
    public void onClick(View view) {
        activity.callStaff();
    }
}
