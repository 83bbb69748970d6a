/*
 * Click handler that places a phone call to the number in StaffActivity.phoneNumber.
 */
package com.wellenia.dianjiangtai;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PhoneClickListener implements View.OnClickListener {
    final StaffActivity activity;

    PhoneClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The number is read at click time; ACTION_CALL dials directly and needs the CALL_PHONE
        // permission.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.phoneNumber)));
    }
}
