/*
 * Back button of the location page: shows the main page and hides the location page, leaving
 * debugLayout as it is.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class ClockInLocationBackListener implements View.OnClickListener{
	final ClockInActivity activity;
	
	ClockInLocationBackListener(ClockInActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.mainPage.setVisibility(View.VISIBLE);
		activity.locationPage.setVisibility(View.GONE);
	}
}
