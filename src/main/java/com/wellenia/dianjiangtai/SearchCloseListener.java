package com.wellenia.dianjiangtai;

import android.widget.SearchView;

/**
 * Closing the search view shows the unfiltered history; returning false lets the view's default
 * close behaviour still run.
 */
class SearchCloseListener implements SearchView.OnCloseListener{
	final ClockInActivity activity;
	
	SearchCloseListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public boolean onClose() {
		activity.filterHistory("");
		return false;
	}
}
