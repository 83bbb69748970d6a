/*
 * Opens the branch filter: it records branch as the filter mode, then either fetches the option
 * list from the server or shows the cached options.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class BranchClickListener implements View.OnClickListener {
    final StaffActivity activity;

    BranchClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // filterMode is set first because StaffListLoadTask reads it to decide which option array
        // to fill.
        activity.filterMode = activity.modeBranch;
        if(activity.branchOptions == null) {
            activity.loadOptionList();
        }
        else {
            activity.showOptionDialog(activity.branchLabel, activity.branchOptions);
        }
    }
}
