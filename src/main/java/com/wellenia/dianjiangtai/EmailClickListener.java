/*
 * Lets the user write an email to the selected staff member's address through an app chooser, and
 * shows a short toast when no app can handle it.
 */
package com.wellenia.dianjiangtai;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class EmailClickListener implements View.OnClickListener {
    final StaffActivity activity;

    EmailClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String[] recipients = new String[] {activity.emailAddress};
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        shareIntent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array, so the single address is wrapped in a one-element array.
        shareIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        try {
            activity.startActivity(Intent.createChooser(shareIntent, activity.chooseEmailText));
            Log.i("Finished sending email...", "");
        }
        catch(ActivityNotFoundException ex) {
            Toast.makeText(activity.appContext, activity.noEmailClientText, Toast.LENGTH_SHORT).show();
        }
    }
}
