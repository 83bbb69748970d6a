/*
 * Acts as a one-shot layout listener: on the first global layout pass of the help web view it
 * unregisters itself, so later layouts do not call it.
 */
package com.wellenia.dianjiangtai;

import android.view.ViewTreeObserver;

class HelpLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HelpActivity activity;

    HelpLayoutListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.webView.getViewTreeObserver().removeOnGlobalLayoutListener(
                this);
    }
}
