/*
 * When the history search view closes, passes an empty query to filterHistory; returning false
 * keeps SearchView's own closing behaviour.
 */
package com.wellenia.dianjiangtai.fragment;

import android.widget.SearchView;

class HistoryCloseListener implements SearchView.OnCloseListener {

    final HistoryFragment fragment;

    HistoryCloseListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onClose() {
        fragment.filterHistory("");
        return false;
    }

}
