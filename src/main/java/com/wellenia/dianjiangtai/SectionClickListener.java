/*
 * Opens the section filter: it records section as the filter mode, then either loads the options
 * from the server or shows the cached list.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class SectionClickListener implements View.OnClickListener {
    final StaffActivity activity;

    SectionClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Must come before loadOptionList, because the load task uses filterMode to fill
        // sectionOptions.
        activity.filterMode = activity.modeSection;
        if(activity.sectionOptions == null) {
            activity.loadOptionList();
        }
        else {
            activity.showOptionDialog(activity.sectionLabel, activity.sectionOptions);
        }
    }
}
