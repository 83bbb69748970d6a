/*
 * Opens the stored report file in an app that the user picks for viewing PDFs.
 */
package com.wellenia.dianjiangtai;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class OpenReportClickListener implements View.OnClickListener {

    final ReportActivity activity;

    OpenReportClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        String url = activity.prefs.getString("ReportURL", "");
        // With an empty ReportURL preference, the click does nothing.
        if (url.length() > 0) {
            File pdffile = new File(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(pdffile),
                    "application/pdf");

            // The chooser is titled with the activity's choose-app message and lists the apps that
            // accept the file as application/pdf.
            activity.startActivity(Intent.createChooser(intent, activity.chooseAppMessage));
        }
    }
}
