package com.wellenia.dianjiangtai;

import android.util.Log;
import android.widget.SearchView;

class SearchQueryListener2 implements SearchView.OnQueryTextListener {

    final OfflineActivity activity;

    SearchQueryListener2(OfflineActivity activity) {
        this.activity = activity;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        Log.d("onQueryTextSubmit", query);
        activity.filterHistory(query);
        return true;
    }

}
