/*
 * Tracks list scrolling to drive paging and pull-to-refresh. onScroll records how far down the
 * list is shown and enables refresh only at the very top; onScrollStateChanged then asks for the
 * next page when scrolling stops at the bottom.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.AbsListView;

class NotificationScrollListener implements AbsListView.OnScrollListener {

    private int lastVisibleItem;
    private int totalItemCount;
    private int scrollState;
    final NotificationActivity activity;

    NotificationScrollListener(NotificationActivity na) {

        activity = na;
    }

    private void checkLoadMore() {

        // lastVisibleItem is one past the last shown row, so it equals totalItemCount only at the
        // end; for example first 20, 10 visible and 30 in total gives 30 == 30. Each trigger moves
        // pageOffset forward by 30.
        if (this.lastVisibleItem == this.totalItemCount && this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !activity.endOfData) {
            activity.pageOffset = activity.pageOffset + 30;
            Log.d("loadNotification", "load more");
            activity.loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        int topRowVerticalPosition = (activity.listView == null || activity.listView.getChildCount() == 0) ? 0 : activity.listView.getChildAt(0).getTop();
        // Refresh is allowed only when the first row is fully in view: position 0 with its top not
        // above the list's edge.
        activity.listRefresh.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));

        // During a search the swipe gesture is disabled entirely and any running spinner is
        // stopped.
        if (activity.searching) {
            activity.listRefresh.setEnabled(false);
            activity.listRefresh.setRefreshing(false);
        }

        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.scrollState = scrollState;
        this.checkLoadMore();
    }
}
