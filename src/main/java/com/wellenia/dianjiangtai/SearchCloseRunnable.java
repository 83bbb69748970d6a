package com.wellenia.dianjiangtai;

import android.app.ProgressDialog;

class SearchCloseRunnable implements Runnable {
    final SearchCloseListener3 searchListener;
    final ProgressDialog dialog;

    SearchCloseRunnable(SearchCloseListener3 searchCloseListener3, ProgressDialog progressDialog) {
        searchListener = searchCloseListener3;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        searchListener.activity.getActivity().runOnUiThread(new SearchCloseUiRunnable(this));
    }
}
