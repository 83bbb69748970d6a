/*
 * Reacts to search submissions by starting the search on a worker thread that posts back to the UI
 * thread, and leaves text changes to the SearchView.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.SearchView;

class StaffSearchQueryListener implements SearchView.OnQueryTextListener {
    final StaffActivity activity;

    StaffSearchQueryListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing is ignored; only a submitted query starts a search.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("search - " + query, activity.searchText + " / " + String.valueOf(activity.isLoading));
        // Submissions are dropped while a load is running, but true is still returned, so the
        // SearchView takes no default action.
        if(!activity.isLoading) {
            new Thread(new SearchQueryRunnable(this, query)).start();
        }
        return true;
    }
}
