/*
 * Opens the department filter: it records department as the filter mode, then either loads the
 * options from the server or shows the cached list.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class DepartmentClickListener implements View.OnClickListener {
    final StaffActivity activity;

    DepartmentClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Must come before loadOptionList, because the load task uses filterMode to fill
        // departmentOptions.
        activity.filterMode = activity.modeDepartment;
        if(activity.departmentOptions == null) {
            activity.loadOptionList();
        }
        else {
            activity.showOptionDialog(activity.departmentLabel, activity.departmentOptions);
        }
    }
}
