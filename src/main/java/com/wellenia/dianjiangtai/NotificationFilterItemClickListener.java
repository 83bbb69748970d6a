/*
 * Handles taps on the filter list: only the first two entries act, selecting notification type 1
 * or 2 and reloading the list; taps on any other position are ignored.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class NotificationFilterItemClickListener implements AdapterView.OnItemClickListener {

    final NotificationActivity activity;

    NotificationFilterItemClickListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("loadNotificationclick " + String.valueOf(position + 1), "selected index - " + String.valueOf(activity.previousType));

        if (position <= 1) {
            activity.lastMessageId = "-1";
            activity.listPage.setVisibility(View.VISIBLE);

            // Reloads only when the type actually changes; for example tapping position 1 while
            // previousType is already 2 just shows the list page, with lastMessageId already reset
            // to "-1".
            if (activity.previousType != position + 1) {

                activity.selectedType = position + 1;
                activity.previousType = activity.selectedType;
                activity.prepareList();
                activity.selectMenuItem(position + 1);
                activity.loadNotificationLink(activity.lastMessageId);
            }
        }
    }
}
