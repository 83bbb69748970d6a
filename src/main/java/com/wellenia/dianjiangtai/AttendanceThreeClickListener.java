package com.wellenia.dianjiangtai;

import android.view.View;

class AttendanceThreeClickListener implements View.OnClickListener {
    final AttendanceActivity activity;

    AttendanceThreeClickListener(AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Same as the branch filter, for sections: loaded once, then reused.
        activity.filterKind = activity.filterSection;
        if (activity.sectionItems == null)
            activity.loadFilterOptions();
        else
            activity.showFilterDialog(activity.sectionAll, activity.sectionItems);
    }
}
