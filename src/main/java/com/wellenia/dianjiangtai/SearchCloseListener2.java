package com.wellenia.dianjiangtai;

import android.widget.SearchView;

class SearchCloseListener2 implements SearchView.OnCloseListener {

    final OfflineActivity activity;

    SearchCloseListener2(OfflineActivity activity) {
        this.activity = activity;
    }

    public boolean onClose() {
        activity.filterHistory("");
        return false;
    }

}
