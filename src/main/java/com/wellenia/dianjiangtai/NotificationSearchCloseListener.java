/*
 * When the search box closes, clears the filter, re-enables the list, resets the search and
 * end-of-data flags, and puts the loading footer back in place of any end-of-data footer. Nothing
 * happens while a list load is running.
 */
package com.wellenia.dianjiangtai;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.SearchView;
import android.widget.TextView;

class NotificationSearchCloseListener implements SearchView.OnCloseListener {

    final NotificationActivity activity;

    NotificationSearchCloseListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public boolean onClose() {

        if (!activity.loadingList) {
            activity.filterNotifications("");
            activity.listView.setEnabled(true);

            activity.searching = false;
            activity.endOfData = false;

            // The old footer is removed first so only one footer stays attached.
            if (activity.footerView != null)
                activity.listView.removeFooterView(activity.footerView);

            LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity.footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
            activity.footerView.setClickable(false);
            TextView loadmoreText = (TextView) activity.footerView.findViewById(R.id.tv_notification_loadmore);
            loadmoreText.setText(activity.loadingText);
            activity.listView.addFooterView(activity.footerView);
        }

        // Returning false lets SearchView carry out its default close behaviour.
        return false;
    }
}
