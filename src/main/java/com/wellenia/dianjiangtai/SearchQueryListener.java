/*
 * Filters the history only when a query is submitted, not while typing.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener{
	final ClockInActivity activity;
	
	SearchQueryListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	public boolean onQueryTextSubmit(String query) {
		Log.d("onQueryTextSubmit", query);
		// Leading and trailing whitespace is stripped, so "  foo " filters on "foo"; returning
		// true marks the submit as handled.
		query = query.replaceAll("^\\s+", "");
    	query = query.replaceAll("\\s+$", "");
		activity.filterHistory(query);
		return true;
	}
}
