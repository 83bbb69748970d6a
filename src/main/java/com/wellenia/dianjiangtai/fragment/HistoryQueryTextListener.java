/*
 * Filters the fragment's history only when a query is submitted; text changes return false and are
 * left to SearchView.
 */
package com.wellenia.dianjiangtai.fragment;

import android.util.Log;
import android.widget.SearchView;

class HistoryQueryTextListener implements SearchView.OnQueryTextListener {

    final HistoryFragment fragment;

    HistoryQueryTextListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        Log.d("onQueryTextSubmit", query);
        fragment.filterHistory(query);
        // True marks the submit as handled, so SearchView performs no default search action.
        return true;
    }

}
