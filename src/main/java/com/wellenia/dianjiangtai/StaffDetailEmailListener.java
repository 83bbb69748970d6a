/*
 * Forwards a tap on the attached view to StaffDetailActivity.sendEmail; the clicked view itself is
 * not used.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class StaffDetailEmailListener implements View.OnClickListener {
    final StaffDetailActivity activity;
    StaffDetailEmailListener(StaffDetailActivity detailActivity) {activity = detailActivity;}

    @Override
    public void onClick(View view) {
        activity.sendEmail();
    }
}
