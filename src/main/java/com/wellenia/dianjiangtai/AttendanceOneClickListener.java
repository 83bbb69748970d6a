package com.wellenia.dianjiangtai;

import android.view.View;

class AttendanceOneClickListener implements View.OnClickListener {
    final AttendanceActivity activity;

    AttendanceOneClickListener(AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // filterKind must be set before loading or showing, because both paths use it to know
        // which list is meant; null items means branches are not fetched yet.
        activity.filterKind = activity.filterBranch;
        if (activity.branchItems == null)
            activity.loadFilterOptions();
        else
            activity.showFilterDialog(activity.branchAll, activity.branchItems);
    }
}
