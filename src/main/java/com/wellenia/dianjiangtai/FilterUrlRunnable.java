package com.wellenia.dianjiangtai;

import android.util.Log;

class FilterUrlRunnable implements Runnable {
    final String link;
    final JavascriptBridge bridge;

    FilterUrlRunnable(JavascriptBridge javascriptBridge, String str) {
        bridge = javascriptBridge;
        link = str;
    }

    @Override
    public void run() {
        bridge.activity.setFilterEnabled(false);
        String filterUrl = "http://" + bridge.activity.serverUrl + "/" + bridge.activity.serviceName + "/" + bridge.activity.requestAction + ".aspx?link=" + link;
        new StaffListLoadTask(bridge.activity).execute(filterUrl);
        Log.d("filter url",filterUrl);
    }
}
