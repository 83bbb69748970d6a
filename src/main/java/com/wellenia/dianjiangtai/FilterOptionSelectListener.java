/*
 * Applies a choice from the attendance filter dialog for the active filter kind, which is branch,
 * department or section. It stores and saves the option, sets that kind's on/off flag and button
 * label, then runs searchUsers.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class FilterOptionSelectListener implements DialogInterface.OnClickListener {

    final AttendanceActivity activity;
    final String[] options;

    FilterOptionSelectListener(AttendanceActivity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * The chosen row comes from activity.selectedIndex, not the i argument, so that index must be
     * set before this button fires.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.filterButton.performClick();

        // Stays empty if filterKind matches none of the three kinds, and searchUsers is then
        // called with an empty label.
        String selected = "";

        if (activity.filterKind == activity.filterBranch) {
            activity.selectedBranch = options[activity.selectedIndex];
            activity.prefs.edit().putString("selectedBranch", activity.selectedBranch).commit();

            // Index 0 is the all entry: the button shows the all label and branch filtering turns
            // off, though options[0] is still saved. Index 2 shows options[2] and filters by it.
            if (activity.selectedIndex == 0)
                selected = activity.branchAll;
            else
                selected = activity.selectedBranch;

            activity.filterByBranch = (activity.selectedIndex != 0);
            activity.branchButton.setText(selected);
        } else if (activity.filterKind == activity.filterDepartment) {
            activity.selectedDepartment = options[activity.selectedIndex];
            activity.prefs.edit().putString("selectedDepartment", activity.selectedDepartment).commit();

            if (activity.selectedIndex == 0)
                selected = activity.departmentAll;
            else
                selected = activity.selectedDepartment;

            activity.filterByDepartment = (activity.selectedIndex != 0);
            activity.deptButton.setText(selected);
        } else if (activity.filterKind == activity.filterSection) {
            activity.selectedSection = options[activity.selectedIndex];
            activity.prefs.edit().putString("selectedSection", activity.selectedSection).commit();

            if (activity.selectedIndex == 0)
                selected = activity.sectionAll;
            else
                selected = activity.selectedSection;

            activity.filterBySection = (activity.selectedIndex != 0);
            activity.sectionButton.setText(selected);
        }

        // Gets the label that was shown, so an all choice passes the all label rather than
        // options[0].
        activity.searchUsers(activity.filterKind, selected);
    }

}
