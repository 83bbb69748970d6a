/*
 * Runs on a worker thread started when the search view closes, and only posts the real close
 * handling to the UI thread.
 */
package com.wellenia.dianjiangtai;

import android.app.ProgressDialog;

class SearchCloseRunnable implements Runnable {
    final StaffSearchCloseListener searchListener;
    /**
     * The progress dialog is dismissed by SearchCloseUiRunnable when the reset is done.
     */
    final ProgressDialog dialog;

    SearchCloseRunnable(StaffSearchCloseListener searchCloseListener, ProgressDialog progressDialog) {
        searchListener = searchCloseListener;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        searchListener.activity.getActivity().runOnUiThread(new SearchCloseUiRunnable(this));
    }
}
