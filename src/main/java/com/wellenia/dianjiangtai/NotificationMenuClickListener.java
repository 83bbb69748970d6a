/*
 * Menu tap that switches the list to type 0 and requests its link; it is ignored while a list load
 * is in progress.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.view.View;

class NotificationMenuClickListener implements View.OnClickListener {

    final NotificationActivity activity;

    NotificationMenuClickListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public void onClick(View v) {

        if (!activity.loadingList) {
            activity.lastMessageId = "-1";

            activity.selectedType = 0;
            activity.selectMenuItem(0);
            activity.loadNotificationLink(activity.lastMessageId);

            Log.d("loadNotification", "click menu");

            activity.listPage.setVisibility(View.VISIBLE);

            // If type 0 was already showing, the existing list is only re-enabled; otherwise
            // previousType is updated and the list is rebuilt.
            if (activity.previousType == 0)
                activity.listView.setEnabled(true);
            else {
                activity.previousType = 0;
                activity.prepareList();
            }
        }
    }
}
