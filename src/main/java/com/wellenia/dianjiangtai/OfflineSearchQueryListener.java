/*
 * Filters the offline history only when a query is submitted, not while the user types.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.SearchView;

class OfflineSearchQueryListener implements SearchView.OnQueryTextListener {

    final OfflineActivity activity;

    OfflineSearchQueryListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public boolean onQueryTextChange(String newText) {
        // False leaves text changes to the SearchView's default handling.
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        Log.d("onQueryTextSubmit", query);
        activity.filterHistory(query);
        // True marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

}
