/*
 * Opens a single-choice period dialog with periodMode preselected. FilterItemSelectListener writes
 * periodMode as soon as a row is tapped, so the confirm listener only has to reload. The Cancel
 * button and back-press restore the mode saved below.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.view.View;

class AttendanceFilterClickListener implements View.OnClickListener {
    final AttendanceActivity activity;
    AttendanceFilterClickListener(AttendanceActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View v) {
        // Saved before the dialog opens so that either undo path can roll back item taps.
        final int previousMode = activity.periodMode;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());

        builder.setSingleChoiceItems(activity.periodLabels, activity.periodMode, new FilterItemSelectListener(this));
        builder.setTitle(activity.selectPeriodLabel);

        builder.setPositiveButton(activity.selectLabel, new FilterConfirmListener(this));
        builder.setNegativeButton(activity.cancelLabel, new FilterCancelListener(this, previousMode));
        builder.setOnCancelListener(new FilterDismissListener(this, previousMode));

        builder.show();
    }
}
