/*
 * Opens the detail view for a tapped notification: swaps the list page for the detail page, fills
 * in subject, time and message, marks the item read both in memory and through
 * markNotificationRead, and requests its link.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.wellenia.dianjiangtai.object.NotificationItem;

class NotificationItemClickListener implements AdapterView.OnItemClickListener {

    final NotificationActivity activity;

    NotificationItemClickListener(NotificationActivity na) {

        activity = na;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d("listview onclick - " + String.valueOf(activity.selectedType), String.valueOf(position));

        // Positions past the last filtered item, such as a footer row, are ignored; with 5 items,
        // positions 0 to 4 open a notification and position 5 does nothing.
        if (position <= activity.filteredNotifications.size() - 1) {
            activity.detailPage.setVisibility(View.VISIBLE);
            activity.listPage.setVisibility(View.GONE);

            NotificationItem item = activity.filteredNotifications.get(position);

            String subject = item.subject;
            String message = item.message;
            String datetime = item.dateTime;
            activity.lastMessageId = item.messageId;
            // -1 marks the detail view as open; NotificationCancelListener restores the previous
            // type when the user goes back.
            activity.selectedType = -1;

            // The status changes on the in-memory item as well as through markNotificationRead,
            // which receives the same message id.
            activity.filteredNotifications.get(position).status = "1";
            activity.markNotificationRead(activity.lastMessageId);
            activity.loadNotificationLink(activity.lastMessageId);

            activity.subjectContentView.setText(subject);
            activity.datetimeContentView.setText(datetime);
            activity.messageContentView.setText(message);
        }
    }
}
