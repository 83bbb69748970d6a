/*
 * Carries a submitted search query from a worker thread onto the UI thread, where
 * SearchQueryUiRunnable does the work.
 */
package com.wellenia.dianjiangtai;

class SearchQueryRunnable implements Runnable {
    final StaffSearchQueryListener listener;
    final String query;

    SearchQueryRunnable(StaffSearchQueryListener searchQueryListener, String query) {
        listener = searchQueryListener;
        this.query = query;
    }

    @Override
    public void run() {
        listener.activity.getActivity().runOnUiThread(new SearchQueryUiRunnable(this));
    }
}
