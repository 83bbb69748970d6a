/*
 * A submitted query is trimmed at both ends. In admin user-list mode it goes to searchUsers with
 * filterAll; otherwise it goes to filterAttendance.
 */
package com.wellenia.dianjiangtai;

import android.widget.SearchView;

class AttendanceSearchListener implements SearchView.OnQueryTextListener {
    final AttendanceActivity activity;
    AttendanceSearchListener(AttendanceActivity inActivity) {activity = inActivity;}

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Tested on the untrimmed query, so a query of only spaces still sets filterBySearch.
        if (query.length() > 0)
            activity.filterBySearch = true;

        String filter = query
                .replaceAll("^\\s+","")
                .replaceAll("\\s+$", "");

        if (activity.isAdminUi) {
            activity.searchUsers(activity.filterAll, filter);
        } else {
            activity.filterAttendance(filter);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView; no filtering happens until submit.
        return false;
    }
}
