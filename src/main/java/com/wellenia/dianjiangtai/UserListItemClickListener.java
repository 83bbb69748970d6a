/*
 * Handles a tap on a user in the admin list. It hides the list and shows the attendance layout
 * with an emptied expandable list. It then stores the user's id as adminCode, writes the header
 * label and loads that user's attendance.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import adapter.AttendanceExpandableAdapter;
import com.wellenia.dianjiangtai.object.UserInfo;

class UserListItemClickListener implements AdapterView.OnItemClickListener {
    final AttendanceActivity activity;
    UserListItemClickListener(AttendanceActivity inActivity) {activity = inActivity;}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.isAdminUi = false;
        activity.userList.setVisibility(View.INVISIBLE);
        activity.attnLayout.setVisibility(View.VISIBLE);

        // The empty adapter is set first so the previous user's rows disappear while the new data
        // loads.
        AttendanceExpandableAdapter attnAdapter = new AttendanceExpandableAdapter(activity.getActivity(), new ArrayList<>());
        activity.expandableList.setAdapter(attnAdapter);
        attnAdapter.notifyDataSetChanged();

        // position is used as an index into filteredUsers, so that list must hold the users in the
        // order the list shows them.
        final UserInfo user = (UserInfo) activity.filteredUsers.get(position);

        activity.adminCode = user.userId;

        String lang = activity.prefs.getString("language", "chs");
        // The language defaults to "chs"; for "ar" the label is right-aligned and its parts are
        // placed in reverse order.
        if(lang.equalsIgnoreCase("ar")) {
            activity.userLabel.setGravity(Gravity.RIGHT);
            activity.userLabel.setText("(" + activity.adminCode + ": ID) " + user.name + " " + activity.greetingText);
        } else {
            activity.userLabel.setText(activity.greetingText + user.name + " (ID: " + activity.adminCode + ")");
        }

        activity.loadAttendance();
        activity.searchView.setQuery("", false);
        activity.filterBySearch = false;

        Log.d("selected user", user.userId + " - " + user.name);
    }
}
