/*
 * Loads the next page of the staff grid when the user stops scrolling at its end, and hides the
 * loading indicators and footer when there is nothing more to load.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final StaffActivity activity;
    /**
     * These fields hold the values from the latest onScroll so that updateLoadState can use them
     * when the scroll state changes.
     */
    private int visibleItemCount;
    private int scrollState;
    private int lastVisibleItem;
    private int totalItemCount;

    LoadMoreScrollListener(StaffActivity staffActivity) {
        activity = staffActivity;
    }

    /**
     * Loads more only when the list is idle at its end and no load is running, and only while
     * currentOffset differs from pageCount; in every other case the progress views are hidden and
     * the footer removed.
     */
    private void updateLoadState() {
        if(lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !activity.isLoading) {
            Log.d("load more data", String.valueOf(activity.currentOffset) + " of " + String.valueOf(activity.pageCount));
            if(activity.currentOffset != activity.pageCount) {
                // The next load is posted to the UI thread as a LoadMoreRunnable.
                activity.getActivity().runOnUiThread(new LoadMoreRunnable(this));
            }
            else {
                activity.pbTitleView.setVisibility(ProgressBar.GONE);
                activity.pbStatusView.setVisibility(ProgressBar.GONE);
                activity.pbLayout.setVisibility(RelativeLayout.GONE);
                activity.staffGrid.removeFooterView(activity.footerView);
            }
        }
        else {
            activity.pbTitleView.setVisibility(ProgressBar.GONE);
            activity.pbStatusView.setVisibility(ProgressBar.GONE);
            activity.pbLayout.setVisibility(RelativeLayout.GONE);
            activity.staffGrid.removeFooterView(activity.footerView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastVisibleItem is one past the last visible position, so it equals totalItemCount at the bottom
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        // The check waits for onScrollStateChanged, since onScroll is called many times during one
        // scroll.
        this.totalItemCount = totalItemCount;
        this.visibleItemCount = visibleItemCount;
        Log.d("onScroll - " + String.valueOf(activity.scrollTag), "testing - " + String.valueOf(this.lastVisibleItem));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a change of scroll state can start a load; for example 10 first visible and 5
        // visible out of 15 items is the end once the state turns idle.
        this.scrollState = scrollState;
        updateLoadState();
    }
}
