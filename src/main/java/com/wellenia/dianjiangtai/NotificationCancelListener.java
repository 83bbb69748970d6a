/*
 * Back action from the notification detail view: hides the detail page, shows the list again and
 * restores selectedType from previousType, undoing the -1 set when an item was opened.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class NotificationCancelListener implements View.OnClickListener {

    final NotificationActivity activity;

    NotificationCancelListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public void onClick(View v) {

        activity.detailPage.setVisibility(View.GONE);
        activity.listPage.setVisibility(View.VISIBLE);
        activity.selectedType = activity.previousType;
    }
}
