/*
 * Resets the attendance screen when its search box closes by clearing the search flag and
 * reloading with an empty query.
 */
package com.wellenia.dianjiangtai;

import android.widget.SearchView;

class AttendanceSearchCloseListener implements SearchView.OnCloseListener
{
	final AttendanceActivity	activity;

	AttendanceSearchCloseListener(AttendanceActivity attendanceActivity)
	{
		this.activity = attendanceActivity;
	}

	@Override
	public boolean onClose()
	{
		activity.filterBySearch = false;

		if (activity.isAdminUi)
		{
			activity.searchUsers(activity.filterAll, "");
		}
		else
		{
			activity.filterAttendance("");
		}
		// Returning false lets SearchView carry out its default close behaviour after this reset.
		return false;
	}
}
