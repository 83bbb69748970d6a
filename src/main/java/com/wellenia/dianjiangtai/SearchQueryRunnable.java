package com.wellenia.dianjiangtai;

class SearchQueryRunnable implements Runnable {
    final SearchQueryListener3 listener;
    final String query;

    SearchQueryRunnable(SearchQueryListener3 searchQueryListener3, String str) {
        listener = searchQueryListener3;
        query = str;
    }

    @Override
    public void run() {
        listener.activity.getActivity().runOnUiThread(new SearchQueryUiRunnable(this));
    }
}
