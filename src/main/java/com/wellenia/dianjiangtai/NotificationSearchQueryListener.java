/*
 * Applies a submitted search to the notification list; typing alone does nothing, since
 * onQueryTextChange leaves the text to SearchView.
 */
package com.wellenia.dianjiangtai;

import android.widget.SearchView;

class NotificationSearchQueryListener implements SearchView.OnQueryTextListener {

    final NotificationActivity activity;

    NotificationSearchQueryListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        boolean handled = false;

        if (!activity.loadingList) {
            activity.searching = true;
            activity.selectMenuItem(0);
            activity.loadNotificationLink(activity.lastMessageId);
            // Strips leading and trailing whitespace while keeping inner spaces; for example "
            // leave  " becomes "leave".
            query = query.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
            activity.filterNotifications(query);
            handled = true;
        }

        // true only when the search ran; while a list is loading, the submit is left to
        // SearchView.
        return handled;
    }

}
