/*
 * Decides where the staff detail buttons go after the detail scroll view is laid out: inside the
 * scroll content when it is taller than the screen, otherwise outside it.
 */
package com.wellenia.dianjiangtai;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final StaffActivity activity;

    LayoutHeightListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed at once so the measurement and the switch happen for one layout pass only.
        activity.detailScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.scrollHeight = activity.detailScroll.getMeasuredHeight();
        Display display = activity.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The scroll height is compared with the display height less 140 pixels; with a 1920-pixel
        // display the limit is 1780.
        int screenHeight = size.y - 140;
        Log.d("screen height - " + String.valueOf(screenHeight), "scroll height - " + String.valueOf(activity.scrollHeight));
        // Exactly one of the two button layouts is visible after this branch.
        if(activity.scrollHeight > screenHeight) {
            activity.insideButtonLayout.setVisibility(View.VISIBLE);
            activity.outsideButtonLayout.setVisibility(View.GONE);
        }
        else {
            activity.outsideButtonLayout.setVisibility(View.VISIBLE);
            activity.insideButtonLayout.setVisibility(View.GONE);
            Log.d("scroll more than screen", "no");
        }
        activity.detailScroll.invalidate();
    }
}
