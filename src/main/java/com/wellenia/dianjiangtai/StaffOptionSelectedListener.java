/*
 * Applies the chosen option to the branch, department or section filter, depending on the
 * activity's filter mode. The picked text is stored on the activity and in preferences, a chosen
 * flag is set, and the matching button label is updated. Index 0 restores browsing and queries the
 * staff list again. Any other index starts a search from offset zero.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class StaffOptionSelectedListener implements DialogInterface.OnClickListener {
	final StaffActivity activity;
	final String[] items;
	StaffOptionSelectedListener(StaffActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The item is read from selectedIndex, which StaffPositionListener sets as rows are
		// tapped. The button's which argument is not used.
		if (activity.filterMode == activity.modeBranch) {
			activity.selectedBranch = items[activity.selectedIndex];
			activity.prefs.edit().putString("selectedBranch", activity.selectedBranch).commit();

			String label;
			// Entry 0 labels the button with its default text, such as branchLabel. Any other
			// entry shows the chosen text itself.
			if (activity.selectedIndex == 0) {
				label = activity.branchLabel;
			} else {
				label = activity.selectedBranch;
			}

			activity.branchChosen = activity.selectedIndex != 0;
			activity.branchButton.setText(label);
		} else if (activity.filterMode == activity.modeDepartment) {
			activity.selectedDepartment = items[activity.selectedIndex];
			activity.prefs.edit().putString("selectedDepartment", activity.selectedDepartment).commit();

			String label;
			if (activity.selectedIndex == 0) {
				label = activity.departmentLabel;
			} else {
				label = activity.selectedDepartment;
			}

			activity.departmentChosen = activity.selectedIndex != 0;
			activity.departmentButton.setText(label);
		} else if (activity.filterMode == activity.modeSection) {
			activity.selectedSection = items[activity.selectedIndex];
			activity.prefs.edit().putString("selectedSection", activity.selectedSection).commit();

			String label;
			if (activity.selectedIndex == 0) {
				label = activity.sectionLabel;
			} else {
				label = activity.selectedSection;
			}

			activity.sectionChosen = activity.selectedIndex != 0;
			activity.sectionButton.setText(label);
		}
		// The first entry clears the filter and reloads the full list
		if (activity.selectedIndex == 0) {
			// The browse offset and page count are put back before the full list is queried again.
			activity.currentOffset = activity.browseOffset;
			activity.pageCount = activity.browsePageCount;
			activity.searchMode = false;
			activity.queryStaffList();
		} else {
			activity.searchOffset = 0;
			activity.searchMode = true;
			activity.loadStaffContact();
		}
	}
}
