/*
 * OK button of the delete-success dialog: it returns to the main page and hides the history page.
 * It reaches the activity through the confirm listener and its click listener.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;
import android.view.View;

class ShowMainPanelListener implements DialogInterface.OnClickListener {

    final OfflineDeleteHistoryConfirmListener owner;

    ShowMainPanelListener(OfflineDeleteHistoryConfirmListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        owner.listener.activity.mainPage.setVisibility(View.VISIBLE);
        owner.listener.activity.historyPage.setVisibility(View.GONE);
    }

}
