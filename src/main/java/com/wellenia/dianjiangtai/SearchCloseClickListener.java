/*
 * Opens the history page with an empty search, hiding the debug layout and the main page.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class SearchCloseClickListener implements View.OnClickListener{
	final ClockInActivity activity;
	
	SearchCloseClickListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View arg0) {
		activity.debugLayout.setVisibility(View.GONE);
		activity.mainPage.setVisibility(View.GONE);
		activity.historyPage.setVisibility(View.VISIBLE);
		// Passing false clears the box without submitting, so the full list is restored by the
		// explicit filterHistory("") call below.
		activity.searchView.setQuery("", false);
		activity.filterHistory("");
	}
}
