/*
 * Button handler of the success dialog shown after history deletion; it reaches the activity
 * through its parent listener and finishes it.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class DeleteHistoryFinishListener implements DialogInterface.OnClickListener {
    final DeleteHistoryClickListener parent;

    DeleteHistoryFinishListener(DeleteHistoryClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.finish();
    }
}
