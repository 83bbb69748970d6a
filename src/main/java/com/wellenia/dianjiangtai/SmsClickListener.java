/*
 * Opens a messaging app, through a chooser, with a message addressed to the selected staff
 * member's phone number.
 */
package com.wellenia.dianjiangtai;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SmsClickListener implements View.OnClickListener {
    final StaffActivity activity;

    SmsClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The smsto: scheme with ACTION_SENDTO limits the choices to messaging apps and passes the
        // number as the recipient.
        Uri uri = Uri.parse("smsto:"+activity.phoneNumber);
        Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
        activity.startActivity(Intent.createChooser(shareIntent, activity.chooseAppText));
    }
}
