/*
 * Ends the connection activity with RESULT_OK and a Login extra of false. ConnectionLoginTask
 * attaches it to the success dialog it shows when a non-cloud server is selected.
 */
package com.wellenia.dianjiangtai;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class ConnectionLoginCancelListener implements DialogInterface.OnClickListener {
    final ConnectionLoginTask task;

    ConnectionLoginCancelListener(ConnectionLoginTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Login", false);
        intent.putExtras(bundle);
        // The result is set before finish so that it is delivered to the caller.
        task.activity.setResult(Activity.RESULT_OK, intent);
        task.activity.finish();
    }
}
