/*
 * Pull-to-refresh on the grid: shows the grid spinner, resets the notifications of the selected
 * type and asks for the notification count, without checking loadingList first.
 */
package com.wellenia.dianjiangtai;

import android.support.v4.widget.SwipeRefreshLayout;

class NotificationSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final NotificationActivity activity;

    NotificationSwipeRefreshListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public void onRefresh() {

        activity.gridRefresh.setRefreshing(true);
        activity.resetNotifications(activity.selectedType);

        activity.loadNotificationCount();
    }
}
