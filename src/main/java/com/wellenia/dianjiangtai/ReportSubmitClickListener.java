/*
 * Loads the report when activity.isWithinMaxRange() holds. Otherwise it shows an error dialog with
 * the max-range message and an OK button that only dismisses it.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.view.View;

class ReportSubmitClickListener implements View.OnClickListener {
    final ReportActivity activity;

    ReportSubmitClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isWithinMaxRange())
            activity.loadReport();
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.getActivity());
            alertDialogBuilder.setTitle(activity.errorLabel).setMessage(activity.maxRangeMessage).setPositiveButton(activity.okLabel, null).show();
        }
    }
}
