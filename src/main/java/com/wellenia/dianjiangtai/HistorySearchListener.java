/*
 * Filters the history list only on submit: typing does nothing, and a submitted query is passed to
 * refreshList.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.SearchView;

class HistorySearchListener implements SearchView.OnQueryTextListener {
    final HistoryActivity activity;

    HistorySearchListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("onQueryTextSubmit", query);
        activity.refreshList(query);
        // Returning true marks the submit as handled, so the SearchView does not run its default
        // action.
        return true;
    }
}
