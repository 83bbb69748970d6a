/*
 * Resets the staff list after the search view closes: with no filter chosen it goes back to browse
 * paging, otherwise it reruns the filtered search without text.
 */
package com.wellenia.dianjiangtai;

class SearchCloseUiRunnable implements Runnable {
    final SearchCloseRunnable closeRunnable;

    SearchCloseUiRunnable(SearchCloseRunnable searchCloseRunnable) {
        closeRunnable = searchCloseRunnable;
    }

    @Override
    public void run() {
        // The search text is cleared before either branch, so a later load uses no query text.
        closeRunnable.searchListener.activity.searchText = "";
        // No filter is active when the branch, department and section buttons all still show their
        // default labels, compared case-insensitively.
        if(closeRunnable.searchListener.activity.branchButton.getText().
                toString().equalsIgnoreCase(closeRunnable.searchListener.activity.branchLabel) &&
                closeRunnable.searchListener.activity.departmentButton.getText().
                        toString().equalsIgnoreCase(closeRunnable.searchListener.activity.departmentLabel) &&
                closeRunnable.searchListener.activity.sectionButton.getText().
                        toString().equalsIgnoreCase(closeRunnable.searchListener.activity.sectionLabel)) {
            // Browse offset and page count are restored into the current paging state before the
            // staff list is queried again.
            closeRunnable.searchListener.activity.currentOffset = closeRunnable.searchListener.activity.browseOffset;
            closeRunnable.searchListener.activity.pageCount = closeRunnable.searchListener.activity.browsePageCount;
            closeRunnable.searchListener.activity.searchMode = false;
            closeRunnable.searchListener.activity.queryStaffList();
        }
        else
        {
            // The searchstaff table is emptied and the offset reset, so the filtered results are
            // loaded again from page zero.
            closeRunnable.searchListener.activity.database.delete("searchstaff", null, null);
            closeRunnable.searchListener.activity.searchOffset = 0;
            closeRunnable.searchListener.activity.searchMode = true;
            closeRunnable.searchListener.activity.loadStaffContact();
        }
        // The dialog is dismissed on both paths, after the reload has been started.
        if(closeRunnable.dialog != null) {
            closeRunnable.dialog.dismiss();
        }
    }
}
