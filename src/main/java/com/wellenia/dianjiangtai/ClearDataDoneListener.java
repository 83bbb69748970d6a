/*
 * Last step of the clear-history chain: OK on the success dialog shows the main page and hides the
 * history page, reaching the activity through both parent links.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class ClearDataDoneListener implements DialogInterface.OnClickListener{
	final ClearDataConfirmListener parent;
	
	ClearDataDoneListener(ClearDataConfirmListener parent){
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		parent.parent.activity.mainPage.setVisibility(View.VISIBLE);
		parent.parent.activity.historyPage.setVisibility(View.GONE);
	}
}
