/*
 * Click handler for the branch filter: it sets filterKind to filterBranch, then calls
 * loadFilterOptions while branchItems is still null, or otherwise shows the cached branch list.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class AttendanceBranchClickListener implements View.OnClickListener {
    final AttendanceActivity activity;

    AttendanceBranchClickListener(AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterKind = activity.filterBranch;
        if (activity.branchItems == null)
            activity.loadFilterOptions();
        else
            activity.showFilterDialog(activity.branchAll, activity.branchItems);
    }
}
