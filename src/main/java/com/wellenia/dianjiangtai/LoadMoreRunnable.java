/*
 * Advances the page offset of the active mode, search or browse, by one and then asks the activity
 * to load the next page of staff contacts.
 */
package com.wellenia.dianjiangtai;

class LoadMoreRunnable implements Runnable {
    final LoadMoreScrollListener scrollListener;

    LoadMoreRunnable(LoadMoreScrollListener loadMoreScrollListener) {
        scrollListener = loadMoreScrollListener;
    }

    @Override
    public void run() {
        // searchMode decides which offset moves, so the browse position is kept while a search is
        // paged and the reverse.
        if(scrollListener.activity.searchMode) {
            scrollListener.activity.searchOffset++;
        }
        else {
            scrollListener.activity.browseOffset++;
        }
        scrollListener.activity.loadStaffContact();
    }
}
