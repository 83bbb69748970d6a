package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final StaffActivity activity;
    private int totalItemCount;
    private int scrollState;
    private int firstVisibleItem;
    private int visibleItemCount;

    LoadMoreScrollListener(StaffActivity staffActivity) {
        activity = staffActivity;
    }

    private void updateLoadState() {
        if(firstVisibleItem == visibleItemCount && scrollState == 0 && !activity.isLoading) {
            Log.d("load more data", String.valueOf(activity.currentOffset) + " of " + String.valueOf(activity.pageOffset));
            if(activity.currentOffset != activity.pageOffset) {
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
        // this.firstVisibleItem holds the position just past the last visible item,
        // this.visibleItemCount the total item count
        this.firstVisibleItem = firstVisibleItem + visibleItemCount;
        this.visibleItemCount = totalItemCount;
        this.totalItemCount = visibleItemCount;
        Log.d("onScroll - " + String.valueOf(activity.scrollTag), "testing - " + String.valueOf(this.firstVisibleItem));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        updateLoadState();
    }
}
