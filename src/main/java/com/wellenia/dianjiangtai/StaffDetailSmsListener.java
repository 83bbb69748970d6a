/*
 * Forwards a tap on the attached view to StaffDetailActivity.sendSms; the clicked view itself is
 * not used.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class StaffDetailSmsListener implements View.OnClickListener {
    final StaffDetailActivity activity;
    StaffDetailSmsListener(StaffDetailActivity detailActivity) {activity = detailActivity;}

    @Override
    public void onClick(View view) {
        activity.sendSms();
    }
}
