/*
 * Pull-to-refresh on the list: resets the notifications of the selected type and reloads them,
 * type 0 by loading the next page directly and other types by first requesting the count with
 * refreshing set.
 */
package com.wellenia.dianjiangtai;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

class NotificationMenuRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final NotificationActivity activity;

    NotificationMenuRefreshListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public void onRefresh() {

        activity.gridRefresh.setRefreshing(false);
        activity.listRefresh.setRefreshing(true);

        if (!activity.loadingList) {

            activity.resetNotifications(activity.selectedType);
            Log.d("loadNotification", "click menu");

            if (activity.selectedType == 0)
                activity.loadNextPage();
            else {
                activity.refreshing = true;
                activity.loadNotificationCount();
            }
        }

        // The spinner is cleared as soon as the handler returns, whether or not a load was
        // started.
        activity.listRefresh.setRefreshing(false);
    }
}
