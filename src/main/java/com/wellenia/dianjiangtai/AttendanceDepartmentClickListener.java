/*
 * Click handler for the department filter: it sets filterKind to filterDepartment, then calls
 * loadFilterOptions while departmentItems is null, or otherwise shows the cached department list.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class AttendanceDepartmentClickListener implements View.OnClickListener {
    final AttendanceActivity activity;

    AttendanceDepartmentClickListener(AttendanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterKind = activity.filterDepartment;
        if (activity.departmentItems == null)
            activity.loadFilterOptions();
        else
            activity.showFilterDialog(activity.departmentAll, activity.departmentItems);
    }
}
