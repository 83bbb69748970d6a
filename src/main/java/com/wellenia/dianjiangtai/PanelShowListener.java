/*
 * Click handler that switches to the location page, hiding both the debug layout and the main page
 * first.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class PanelShowListener implements View.OnClickListener{
	final ClockInActivity activity;
	
	PanelShowListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View arg0) {
		activity.debugLayout.setVisibility(View.GONE);
		activity.mainPage.setVisibility(View.GONE);
		activity.locationPage.setVisibility(View.VISIBLE);
	}
}
