/*
 * Marks the notification list as fully loaded and replaces its footer with an end-of-data footer.
 * Setting endOfData stops NotificationScrollListener from requesting further pages;
 * NotificationLoadTask posts this runnable when the server returns an empty array.
 */
package com.wellenia.dianjiangtai;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

class NotificationEndOfDataRunnable implements Runnable {

    final NotificationLoadTask task;
    final String result;

    NotificationEndOfDataRunnable(NotificationLoadTask nlt, String r) {
        task = nlt;
        result = r;
    }

    @Override
    public void run() {

        task.activity.endOfData = true;

        // The previous footer is removed first so the list never carries two footers at once.
        if (task.activity.footerView != null)
            task.activity.listView.removeFooterView(task.activity.footerView);

        LayoutInflater inflater = (LayoutInflater) task.activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        task.activity.footerView = inflater.inflate(R.layout.enddata_footer, null, false);
        task.activity.footerView.setClickable(false);
        TextView endOfDataText = (TextView) task.activity.footerView.findViewById(R.id.tv_notification_endofdata);
        endOfDataText.setText(task.activity.endOfDataText);
        task.activity.listView.addFooterView(task.activity.footerView);
        Log.d("result", result);
    }
}
