/*
 * Click handler that finishes the SubContentActivity it was built with; the clicked view is not
 * used.
 */
package com.wellenia.dianjiangtai;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SubContentActivity activity;

    BackClickListener(SubContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
