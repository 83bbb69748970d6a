/*
 * Admins are switched to the user list: attendance is hidden, the query is cleared and all users
 * are searched again. Other users get a single-choice period dialog. Its SearchFilter listeners
 * reload on confirm and restore the saved mode on cancel or back-press.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.view.View;

class AttendanceSearchToggleListener implements View.OnClickListener {
    final AttendanceActivity activity;
    AttendanceSearchToggleListener(AttendanceActivity inActivity) {activity = inActivity;}

    @Override
    public void onClick(View v) {
        if (activity.isAdmin) {
            activity.isAdminUi = true;
            activity.userList.setVisibility(View.VISIBLE);
            activity.attnLayout.setVisibility(View.GONE);
            // Passing false clears the text without triggering a submit in
            // AttendanceSearchListener.
            activity.searchView.setQuery("", false);
            activity.filterBySearch = false;
            activity.searchUsers(activity.filterAll, "");
        } else {
            // Saved first because item taps overwrite periodMode immediately.
            final int previousMode = activity.periodMode;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());

            builder.setSingleChoiceItems(activity.periodLabels, activity.periodMode, new SearchFilterItemSelectListener(this));
            builder.setTitle(activity.selectPeriodLabel);

            builder.setPositiveButton(activity.selectLabel, new SearchFilterConfirmListener(this));
            builder.setNegativeButton(activity.cancelLabel, new SearchFilterCancelListener(this, previousMode));
            builder.setOnCancelListener(new SearchFilterDismissListener(this, previousMode));

            builder.show();
        }
    }
}
