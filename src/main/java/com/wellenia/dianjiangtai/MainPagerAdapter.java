/*
 * Supplies the main pager's pages and titles, choosing between two layouts from activity.mode:
 * when it equals modeOne there are seven pages including clock-in, otherwise six without it.
 * getItem builds a new fragment on each call and also stores it in the matching field on
 * MainPagerActivity, so those fields hold the fragment most recently built for that page. getCount
 * and getPageTitle must stay in step with getItem's position tables; a page added to one switch
 * needs matching entries in the other two.
 */
package com.wellenia.dianjiangtai;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

public class MainPagerAdapter extends FragmentPagerAdapter {

    final MainPagerActivity activity;

    public MainPagerAdapter(MainPagerActivity activity,
                            FragmentManager fm) {
        // FragmentPagerAdapter keeps fragments it has already added in this manager and only calls
        // getItem for pages it does not yet hold.
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (activity.mode == activity.modeOne) {
            // In the seven-page layout clock-in sits at position 2 and pushes attendance, report,
            // staff and setting up by one; for example position 3 is attendance here but report in
            // the six-page layout.
            switch (position) {
                case 0:
                    activity.homeFragment = new HomeActivity();
                    return activity.homeFragment;
                case 1:
                    activity.notificationFragment = new NotificationActivity();
                    return activity.notificationFragment;
                case 2:
                    activity.clockInFragment = new ClockInActivity();
                    return activity.clockInFragment;
                case 3:
                    activity.attendanceFragment = new AttendanceActivity();
                    return activity.attendanceFragment;
                case 4:
                    activity.reportFragment = new ReportActivity();
                    return activity.reportFragment;
                case 5:
                    activity.staffFragment = new StaffActivity();
                    return activity.staffFragment;
                case 6:
                    activity.settingFragment = new SettingActivity();
                    return activity.settingFragment;
            }
        } else {
            // Six-page layout: the same order with clock-in removed, so positions 2 to 5 map to
            // attendance, report, staff and setting.
            switch (position) {
                case 0:
                    activity.homeFragment = new HomeActivity();
                    return activity.homeFragment;
                case 1:
                    activity.notificationFragment = new NotificationActivity();
                    return activity.notificationFragment;
                case 2:
                    activity.attendanceFragment = new AttendanceActivity();
                    return activity.attendanceFragment;
                case 3:
                    activity.reportFragment = new ReportActivity();
                    return activity.reportFragment;
                case 4:
                    activity.staffFragment = new StaffActivity();
                    return activity.staffFragment;
                case 5:
                    activity.settingFragment = new SettingActivity();
                    return activity.settingFragment;
            }
        }

        // Reached only for a position outside the current layout, such as 6 in six-page mode; the
        // caller receives null rather than an exception.
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the highest case in getItem plus one: 7 for positions 0 to 6 in modeOne, 6
        // for positions 0 to 5 otherwise.
        if (activity.mode == activity.modeOne)
            return 7;
        else
            return 6;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles are upper-cased with the device's default locale, so that locale's case rules
        // apply.
        Locale l = Locale.getDefault();

        if (activity.mode == activity.modeOne) {
            switch (position) {
                case 0:
                    return activity.getString(R.string.title_activity_home).toUpperCase(l);
                case 1:
                    return activity.getString(R.string.title_activity_notification).toUpperCase(l);
                case 2:
                    return activity.getString(R.string.title_activity_clock_in).toUpperCase(l);
                case 3:
                    return activity.getString(R.string.title_activity_attendance).toUpperCase(l);
                case 4:
                    return activity.getString(R.string.title_activity_report).toUpperCase(l);
                case 5:
                    return activity.getString(R.string.title_activity_staff).toUpperCase(l);
                case 6:
                    return activity.getString(R.string.title_activity_setting).toUpperCase(l);
            }
        } else {

            switch (position) {
                case 0:
                    return activity.getString(R.string.title_activity_home).toUpperCase(l);
                case 1:
                    return activity.getString(R.string.title_activity_notification).toUpperCase(l);
                case 2:
                    return activity.getString(R.string.title_activity_attendance).toUpperCase(l);
                case 3:
                    return activity.getString(R.string.title_activity_report).toUpperCase(l);
                case 4:
                    return activity.getString(R.string.title_activity_staff).toUpperCase(l);
                case 5:
                    return activity.getString(R.string.title_activity_setting).toUpperCase(l);
            }
        }

        // Same fallback as getItem: an out-of-range position yields a null title.
        return null;
    }
}
