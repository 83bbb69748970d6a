/*
 * Runs on the UI thread once StaffListParser has stored every record of a page. It hides the
 * progress layout, re-enables search and filters, and clears isLoading. It then rebuilds the grid
 * with a new StaffGridAdapter over staffList plus a freshly inflated load-more footer.
 */
package com.wellenia.dianjiangtai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import adapter.StaffGridAdapter;

class LoadCompleteRunnable implements Runnable {
    final StaffListParser parser;
    LoadCompleteRunnable(StaffListParser parser) {this.parser = parser;}

    @Override
    public void run() {
        parser.task.activity.pbLayout.setVisibility(View.GONE);
        parser.task.activity.searchView.setEnabled(true);

        parser.task.activity.isLoading = false;

        StaffGridAdapter staffAdapter = new StaffGridAdapter(parser.task.activity.getActivity(),
                parser.task.activity.staffList, parser.task.activity.screenWidth, true);
        parser.task.activity.staffGrid.invalidateViews();

        // Removing the previous footer first means only one footer remains after repeated page
        // loads.
        if (parser.task.activity.footerView != null) {
            parser.task.activity.staffGrid.removeFooterView(parser.task.activity.footerView);
        }
        LayoutInflater footInflater = (LayoutInflater) parser.task.activity.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parser.task.activity.footerView = footInflater.inflate(R.layout.staff_loadmore_footer, null, false);
        parser.task.activity.staffGrid.addFooterView(parser.task.activity.footerView);
        // The adapter is set after the footer is added, the same order StaffLoadTask uses in its
        // empty case.
        parser.task.activity.staffGrid.setAdapter(staffAdapter);
        staffAdapter.notifyDataSetChanged();

        parser.task.activity.setFilterEnabled(true);
    }
}
