/*
 * Starts the network request for one staff member's contact data, using a link string produced by
 * page JavaScript.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;

class ContactUrlRunnable implements Runnable {
    final String link;
    final JavascriptBridge bridge;

    ContactUrlRunnable(JavascriptBridge javascriptBridge, String link) {
        bridge = javascriptBridge;
        this.link = link;
    }

    @Override
    public void run() {
        // Filter buttons stay disabled while the request runs.
        bridge.activity.setFilterEnabled(false);
        // The link is appended as given after "?link=" on the server, service and action path
        // built from the activity's fields.
        String contactUrl = "http://" + bridge.activity.serverUrl + "/" + bridge.activity.serviceName + "/" + bridge.activity.requestAction + ".aspx?link=" + link;
        // The new task is stored on the activity as contactTask, and its staffActivity and
        // cancelled fields are set before execute starts it.
        bridge.activity.contactTask = new StaffLoadTask(bridge.activity);
        bridge.activity.contactTask.staffActivity = bridge.activity.self;
        bridge.activity.contactTask.cancelled = false;
        bridge.activity.contactTask.execute(contactUrl);
        Log.e("staff contact url", contactUrl);
    }
}
