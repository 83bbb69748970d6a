/*
 * Runs a new staff search on the UI thread: it hides the keyboard, clears earlier search rows and
 * restarts search paging with the trimmed query.
 */
package com.wellenia.dianjiangtai;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class SearchQueryUiRunnable implements Runnable {
    final SearchQueryRunnable owner;

    SearchQueryUiRunnable(SearchQueryRunnable searchQueryRunnable) {
        owner = searchQueryRunnable;
    }

    @Override
    public void run() {
        // Blank queries and a query equal to the current searchText, ignoring case, do nothing;
        // after "  Li " is stored as "Li", submitting "li" is skipped.
        if(owner.query.trim().length() > 0 && !owner.query.equalsIgnoreCase(owner.listener.activity.searchText)) {
            // The two regular expressions strip leading and trailing whitespace.
            String trimmedQuery = owner.query.replaceAll("^\\s+","").replaceAll("\\s+$","");
            InputMethodManager imm = (InputMethodManager) owner.listener.activity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.listener.activity.searchView.getApplicationWindowToken(), 0);
            owner.listener.activity.searchView.clearFocus();
            // Old results are deleted and searchOffset reset before loading, so the first page of
            // the new search starts at zero.
            owner.listener.activity.database.delete("searchstaff", null, null);
            owner.listener.activity.searchOffset = 0;
            owner.listener.activity.searchText = trimmedQuery;
            owner.listener.activity.searchMode = true;
            owner.listener.activity.loadStaffContact();
        }
    }
}
