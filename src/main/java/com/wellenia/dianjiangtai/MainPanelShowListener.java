/*
 * Click handler that leaves the history page: shows the main page and hides the history page.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class MainPanelShowListener implements View.OnClickListener{
	final ClockInActivity activity;
	
	MainPanelShowListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.mainPage.setVisibility(View.VISIBLE);
		activity.historyPage.setVisibility(View.GONE);
	}
}
