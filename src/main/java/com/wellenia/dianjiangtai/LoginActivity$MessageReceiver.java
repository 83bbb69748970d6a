package com.wellenia.dianjiangtai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginActivity$MessageReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    public LoginActivity$MessageReceiver(LoginActivity paramLoginActivity) {
        activity = paramLoginActivity;
    }

    public void onReceive(Context context, Intent intent) {
        if ("com.wellenia.dianjiangtai.MESSAGE_RECEIVED_ACTION".equals(intent.getAction()))
            activity.showMessage("" + ("message : " + intent.getStringExtra("message") + "\n"));
    }
}
