/*
 * Handles closing the staff search view: unless a load is running, it shows a blocking progress
 * dialog and resets the list through a worker thread that posts back to the UI thread.
 */
package com.wellenia.dianjiangtai;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.SearchView;

class StaffSearchCloseListener implements SearchView.OnCloseListener {
    final StaffActivity activity;

    StaffSearchCloseListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        Log.d("search exit", String.valueOf(activity.isLoading));
        // While a load is running the close does nothing here, so the list keeps its search state.
        if(!activity.isLoading) {
            activity.staffGrid.setEnabled(true);
            ProgressDialog loadingDialog = new ProgressDialog(activity.getActivity());
            loadingDialog.setMessage(activity.loadingText);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            new Thread(new SearchCloseRunnable(this, loadingDialog)).start();
        }
        // Returning false lets the SearchView perform its own close behavior as well.
        return false;
    }
}
