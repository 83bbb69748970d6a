/*
 * Clears the history filter when the search view closes.
 */
package com.wellenia.dianjiangtai;

import android.widget.SearchView;

class OfflineSearchCloseListener implements SearchView.OnCloseListener {

    final OfflineActivity activity;

    OfflineSearchCloseListener(OfflineActivity activity) {
        this.activity = activity;
    }

    public boolean onClose() {
        activity.filterHistory("");
        // Returning false lets the SearchView run its default close behaviour.
        return false;
    }

}
