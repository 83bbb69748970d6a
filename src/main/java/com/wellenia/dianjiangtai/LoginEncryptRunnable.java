/*
 * Runs on the UI thread with an encrypted string from the login page and starts the matching
 * LoginTask. It reads the saved server choice: "0", which is also the default, uses the saved
 * cloud server name, and any other value uses the saved ip and port. loginEnabled picks
 * getUserInfo or setMobileID, and branchMode is cleared before the task starts.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;

class LoginEncryptRunnable implements Runnable {
    final LoginJsBridge bridge;
    final String encryptedValue;

    LoginEncryptRunnable(LoginJsBridge bridge, String encryptedValue) {
        this.bridge = bridge;
        this.encryptedValue = encryptedValue;
    }

    @Override
    public void run() {
        String serverId = bridge.activity.preferences.getString("server", "0");
        String cloudServer = bridge.activity.preferences
                .getString(
                        "CloudServer",
                        bridge.activity.getResources().getString(
                                R.string.cloudserver));
        String service = bridge.activity.preferences
                .getString(
                        "ServerService",
                        bridge.activity.getResources().getString(
                                R.string.serverservice));
        String url;

        String rIP = bridge.activity.preferences.getString("ip",
                bridge.activity.getResources().getString(R.string.serverservice));
        String rPort = bridge.activity.preferences
                .getString(
                        "port",
                        bridge.activity.getResources().getString(
                                R.string.serverservice));
        // For example, server "1" with ip "host" and port "81" gives host:81, while server "0"
        // uses the CloudServer value alone.
        if (serverId.equalsIgnoreCase("0")) {
            url = cloudServer;
        } else {
            url = rIP + ":" + rPort;
        }
        String dir;

        if (bridge.activity.loginEnabled) {
            dir = "getUserInfo";
        } else {
            dir = "setMobileID";
        }

        // branchMode false marks this as the login or mobile-ID request; the report path in
        // LoginJsBridge sets it to true instead.
        bridge.activity.branchMode = false;

        // The encrypted value is appended unescaped as the link parameter.
        url = "http://" + url + "/" + service + "/" + dir + ".aspx?link="
                + encryptedValue;
        LoginTask task = new LoginTask(bridge.activity);
        task.execute(url);
        // Only the part before ?link= is logged, so the encrypted value stays out of the log.
        Log.d("login url", url.substring(0, url.indexOf("?link=")));

    }
}
