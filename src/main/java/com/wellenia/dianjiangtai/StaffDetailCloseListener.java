/*
 * Closes the staff detail screen by calling finish on StaffDetailActivity; the clicked view is not
 * used.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class StaffDetailCloseListener implements View.OnClickListener {
    final StaffDetailActivity activity;
    StaffDetailCloseListener(StaffDetailActivity detailActivity) {activity = detailActivity;}

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
