/*
 * Click handler for the section filter: it sets filterKind to filterSection, then calls
 * loadFilterOptions while sectionItems is null, or otherwise shows the cached section list.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class AttendanceSectionClickListener implements View.OnClickListener {
    final AttendanceActivity activity;

    AttendanceSectionClickListener(AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterKind = activity.filterSection;
        if (activity.sectionItems == null)
            activity.loadFilterOptions();
        else
            activity.showFilterDialog(activity.sectionAll, activity.sectionItems);
    }
}
