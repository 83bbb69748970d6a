/*
 * Exposes two methods to page JavaScript that take a link string and start the contact or filter
 * request on the UI thread.
 */
package com.wellenia.dianjiangtai;

import android.webkit.JavascriptInterface;

public class JavascriptBridge {
    final StaffActivity activity;

    public JavascriptBridge(StaffActivity staffActivity) {
        activity = staffActivity;
    }

    /**
     * WebView calls interface methods off the UI thread, so the work is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void getEncryptString(String link) {
        // Skipped while the activity is hidden; getFilterEncryptString has no such check.
        if(!activity.isHidden()) {
            activity.getActivity().runOnUiThread(new ContactUrlRunnable(this, link));
        }
    }

    @JavascriptInterface
    public void getFilterEncryptString(String link) {
        activity.getActivity().runOnUiThread(new FilterUrlRunnable(this, link));
    }
}
