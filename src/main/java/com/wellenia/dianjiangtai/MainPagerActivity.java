/*
 * Hosts the app's main pages in a ViewPager tied to action bar tabs. The integer "mode" extra
 * chooses the tab set: mode 1 gets seven tabs including clock-in, and any other mode gets six
 * without it. Fragments register their tags through setFragmentTag. onBackPressed combines those
 * tags with pageIndex, a field this class reads but never assigns, to find the current fragment
 * and pass the back press to it, or to finish on the first page. Selecting a tab moves the pager
 * to the same position, and startup selects a tab depending on the stored "isnotification" flag.
 */
package com.wellenia.dianjiangtai;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainPagerActivity extends FragmentActivity implements
		ActionBar.TabListener {

	Context context = this;
	ViewPager viewPager;
	MainPagerAdapter pagerAdapter;

	HomeActivity homeFragment;
	ClockInActivity clockInFragment;
	AttendanceActivity attendanceFragment;
	NotificationActivity notificationFragment;
	ReportActivity reportFragment;
	StaffActivity staffFragment;
	SettingActivity settingFragment;

	String homeLabel, notificationLabel, clockInLabel, attendanceLabel,
			reportLabel, staffContactLabel, settingLabel;
	public String homeTag, clockInTag, attendanceTag, notificationTag, reportTag,
			staffTag, settingTag;

	/**
	 * mode comes from the intent extras and is compared only with modeOne. pageIndex picks the
	 * page in onBackPressed.
	 */
	int mode, pageIndex;
	int modeOne = 1;
	private int modeTwo = 2, modeThree = 3, modeFour = 4, modeFive = 5;

	/**
	 * Built with this activity and registered on the pager in onCreate.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new MainPageChangeListener(
			this);

	/**
	 * Tabs are appended in call order, so a tab's position equals its pager page index. The tag
	 * string is stored on the tab, and the custom view shows the icon and title.
	 */
	private void addTab(ActionBar actionBar, String tag, String tabName,
			int tabIconId) {
		ActionBar.Tab tab = actionBar.newTab();
		tab.setTabListener(this);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.tab_pager, null);

		ImageView icon = (ImageView) view.findViewById(R.id.img_tab_icon);
		icon.setImageResource(tabIconId);

		TextView title = (TextView) view.findViewById(R.id.tv_tab_title);
		title.setText(tabName);

		tab.setTag(tag);
		tab.setCustomView(view);
		actionBar.addTab(tab);
	}

	/**
	 * Matching ignores case. Any step other than home, notification, clockin, attendance, report
	 * or staff returns settingTag.
	 */
	public String getFragmentTag(String step) {
		if (step.equalsIgnoreCase("home"))
			return homeTag;
		else if (step.equalsIgnoreCase("notification"))
			return notificationTag;
		else if (step.equalsIgnoreCase("clockin"))
			return clockInTag;
		else if (step.equalsIgnoreCase("attendance"))
			return attendanceTag;
		else if (step.equalsIgnoreCase("report"))
			return reportTag;
		else if (step.equalsIgnoreCase("staff"))
			return staffTag;
		else
			return settingTag;
	}

	/**
	 * Uses the same case-insensitive keys as getFragmentTag, and every unmatched step writes
	 * settingTag.
	 */
	public void setFragmentTag(String step, String tag) {
		if (step.equalsIgnoreCase("home"))
			homeTag = tag;
		else if (step.equalsIgnoreCase("notification"))
			notificationTag = tag;
		else if (step.equalsIgnoreCase("clockin"))
			clockInTag = tag;
		else if (step.equalsIgnoreCase("attendance"))
			attendanceTag = tag;
		else if (step.equalsIgnoreCase("report"))
			reportTag = tag;
		else if (step.equalsIgnoreCase("staff"))
			staffTag = tag;
		else
			settingTag = tag;
	}

	/**
	 * In mode 1 the pages are 0 home, 1 notification, 2 clock-in, 3 attendance, 4 report, 5 staff,
	 * 6 setting. In other modes clock-in is absent, so the later pages shift down by one.
	 * Notification, clock-in and settings receive handleBack, the others goBack, and an index
	 * outside these cases does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (mode == modeOne) {
			switch (pageIndex) {
			case 0:
				finish();
				break;
			case 1:
				notificationFragment = (NotificationActivity) getSupportFragmentManager()
						.findFragmentByTag(notificationTag);
				notificationFragment.handleBack();
				break;
			case 2:
				clockInFragment = (ClockInActivity) getSupportFragmentManager()
						.findFragmentByTag(clockInTag);
				clockInFragment.handleBack();
				break;
			case 3:
				attendanceFragment = (AttendanceActivity) getSupportFragmentManager()
						.findFragmentByTag(attendanceTag);
				attendanceFragment.goBack();
				break;
			case 4:
				reportFragment = (ReportActivity) getSupportFragmentManager()
						.findFragmentByTag(reportTag);
				reportFragment.goBack();
				break;
			case 5:
				staffFragment = (StaffActivity) getSupportFragmentManager()
						.findFragmentByTag(staffTag);
				staffFragment.goBack();
				break;
			case 6:
				settingFragment = (SettingActivity) getSupportFragmentManager()
						.findFragmentByTag(settingTag);
				settingFragment.handleBack();
				break;
			}
		} else {
			switch (pageIndex) {
			case 0:
				finish();
				break;
			case 1:
				notificationFragment = (NotificationActivity) getSupportFragmentManager()
						.findFragmentByTag(notificationTag);
				notificationFragment.handleBack();
				break;
			case 2:
				attendanceFragment = (AttendanceActivity) getSupportFragmentManager()
						.findFragmentByTag(attendanceTag);
				attendanceFragment.goBack();
				break;
			case 3:
				reportFragment = (ReportActivity) getSupportFragmentManager()
						.findFragmentByTag(reportTag);
				reportFragment.goBack();
				break;
			case 4:
				staffFragment = (StaffActivity) getSupportFragmentManager()
						.findFragmentByTag(staffTag);
				staffFragment.goBack();
				break;
			case 5:
				settingFragment = (SettingActivity) getSupportFragmentManager()
						.findFragmentByTag(settingTag);
				settingFragment.handleBack();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_pager);

		SharedPreferences sharedPreferencesLanguage = getSharedPreferences(
				"DianJiangTai_Language", Context.MODE_PRIVATE);
		homeLabel = sharedPreferencesLanguage.getString("home", getResources()
				.getString(R.string.home));
		notificationLabel = sharedPreferencesLanguage.getString("notification",
				getResources().getString(R.string.notification));
		clockInLabel = sharedPreferencesLanguage.getString("clockin",
				getResources().getString(R.string.clockin));
		attendanceLabel = sharedPreferencesLanguage.getString("attendance",
				getResources().getString(R.string.attendance));
		reportLabel = sharedPreferencesLanguage.getString("report",
				getResources().getString(R.string.report));
		settingLabel = sharedPreferencesLanguage.getString("setting",
				getResources().getString(R.string.setting));
		staffContactLabel = sharedPreferencesLanguage.getString("staffcontact",
				getResources().getString(R.string.title_activity_staff));

		Bundle bundle = getIntent().getExtras();
		// getExtras must not be null here. A missing "mode" key reads as 0 and leads to the
		// six-tab layout.
		mode = bundle.getInt("mode");

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		pagerAdapter = new MainPagerAdapter(this,
				getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// With at most seven pages, a limit of seven keeps every page alive, so fragments found by
		// their stored tags stay attached.
		viewPager.setOffscreenPageLimit(7);

		viewPager.setOnPageChangeListener(pageChangeListener);

		// The tab order must match the pager adapter's page order and the index mapping in
		// onBackPressed.
		if (mode == modeOne) {
			addTab(actionBar, "home", homeLabel, R.drawable.ic_home);
			addTab(actionBar, "notification", notificationLabel,
					R.drawable.ic_notification);
			addTab(actionBar, "clockin", clockInLabel, R.drawable.ic_clock);
			addTab(actionBar, "attendance", attendanceLabel,
					R.drawable.ic_attendance);
			addTab(actionBar, "report", reportLabel, R.drawable.ic_report);
			addTab(actionBar, "staffcontact", staffContactLabel,
					R.drawable.ic_staffcontact);
			addTab(actionBar, "setting", settingLabel, R.drawable.ic_setting);
		} else {
			addTab(actionBar, "home", homeLabel, R.drawable.ic_home);
			addTab(actionBar, "notification", notificationLabel,
					R.drawable.ic_notification);
			addTab(actionBar, "attendance", attendanceLabel,
					R.drawable.ic_attendance);
			addTab(actionBar, "report", reportLabel, R.drawable.ic_report);
			addTab(actionBar, "staffcontact", staffContactLabel,
					R.drawable.ic_staffcontact);
			addTab(actionBar, "setting", settingLabel, R.drawable.ic_setting);
		}

		// The flag is read from the "DianJiangTai" store and defaults to false. Tab 2 is clock-in
		// in mode 1 and attendance otherwise.
		boolean notification = context.getSharedPreferences(
				"DianJiangTai", Context.MODE_PRIVATE)
				.getBoolean("isnotification", false);
		if (notification) {
			actionBar.setSelectedNavigationItem(1);
		} else {
			actionBar.setSelectedNavigationItem(2);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Reselecting a tab also moves the pager, so the pager and tabs stay in step.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position is used directly as the pager page index.
		viewPager.setCurrentItem(tab.getPosition());

		if (mode == modeOne) {
			if (tab.getPosition() == 1) {

			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The view is not attached to the container, because the fragment manager adds it
			// itself.
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);

			return rootView;
		}
	}
}
