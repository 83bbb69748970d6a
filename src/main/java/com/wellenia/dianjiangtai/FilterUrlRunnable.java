package com.wellenia.dianjiangtai;

import android.util.Log;

/**
 * Runs on the UI thread and requests the filter option list for the link sent by the page script.
 */
class FilterUrlRunnable implements Runnable {
    final String link;
    final JavascriptBridge bridge;

    FilterUrlRunnable(JavascriptBridge javascriptBridge, String link) {
        bridge = javascriptBridge;
        this.link = link;
    }

    @Override
    public void run() {
        // Filters stay disabled until StaffListLoadTask re-enables them on a result, an error or a
        // cancel.
        bridge.activity.setFilterEnabled(false);
        String filterUrl = "http://" + bridge.activity.serverUrl + "/" + bridge.activity.serviceName + "/" + bridge.activity.requestAction + ".aspx?link=" + link;
        new StaffListLoadTask(bridge.activity).execute(filterUrl);
        Log.d("filter url",filterUrl);
    }
}
