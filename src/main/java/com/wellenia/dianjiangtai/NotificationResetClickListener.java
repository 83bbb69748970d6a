/*
 * Returns the notification screen to its starting state: clears the search and end-of-data flags,
 * empties and collapses the search box, selects type 0 and hides the list page.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class NotificationResetClickListener implements View.OnClickListener {

    final NotificationActivity activity;

    NotificationResetClickListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public void onClick(View v) {
        activity.endOfData = false;
        activity.searching = false;

        if (activity.searchView.getQuery().length() > 0) {
            // Passing false sets the text without submitting it, so clearing the box does not
            // start a search.
            activity.searchView.setQuery("", false);
            activity.searchView.setIconified(true);
        }

        activity.selectedType = 0;
        activity.previousType = 0;
        activity.listPage.setVisibility(View.GONE);
    }
}
