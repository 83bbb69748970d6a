package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class ConnectionJsBridge {
    final ConnectionActivity activity;

    public ConnectionJsBridge(ConnectionActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getEncryptString(String str) {
        // str returned from javascript function, containing encrypted string
        Log.d("str", str);
        String dir = "getUserInfo";

        String url = "http://" + activity.cloudServerName + "/"
                + activity.serverServiceName + "/" + dir + ".aspx?link=" + str;
        ConnectionLoginTask task = new ConnectionLoginTask(activity);
        task.execute(url);
        Log.d("connection url", url);
    }

}
