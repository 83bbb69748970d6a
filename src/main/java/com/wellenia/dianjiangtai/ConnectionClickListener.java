/*
 * Forwards a click on its view to the connection activity's onConnectClicked, without checking
 * which view was clicked.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ConnectionClickListener implements View.OnClickListener {
    final ConnectionActivity activity;

    ConnectionClickListener(ConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onConnectClicked();
    }
}
