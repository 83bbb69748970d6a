/*
 * Opens the detail page for a tapped staff grid item and stores the contact fields that the SMS,
 * email and map listeners read later.
 */
package com.wellenia.dianjiangtai;

import android.view.View;
import android.widget.AdapterView;

import com.wellenia.dianjiangtai.object.UserInfo;

class StaffGridItemClickListener implements AdapterView.OnItemClickListener {
    final StaffActivity activity;

    StaffGridItemClickListener(StaffActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of allStaffList, such as the footer row, are ignored; with 20
        // staff, position 20 does nothing.
        if (position >= activity.allStaffList.size()) return;
        // Both counters are reset before openStaffDetail runs for the new staff member.
        activity.fetchCount = 0;
        activity.loadedCount = 0;
        UserInfo currentUser = activity.allStaffList.get(position);
        activity.phoneNumber = currentUser.phone;
        activity.emailAddress = currentUser.email;
        activity.addressText = currentUser.address;
        activity.openStaffDetail(currentUser);
    }
}
