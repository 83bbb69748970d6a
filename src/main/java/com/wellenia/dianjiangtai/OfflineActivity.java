/*
 * Shows an offline punch clock: it reads settings and credentials from one SharedPreferences store
 * and on-screen labels from another, then draws a date, AM/PM marker and location prompt from a
 * shared Calendar, and keeps a history list backed by a writable SQLite database. onCreate runs
 * initSettings, initViews, applyLabels, initTime and updateDisplay in that order, because each
 * step reads fields the one before it sets. initTime combines the device time with stored
 * time-zone and difference offsets into a seconds total, and adjustDate later adds the elapsed
 * seconds and rolls the date. Location is read through GPSLocation after an optional consent
 * dialog and a GPS-enabled check; a result for request code 0 repeats the read. A hidden WebView
 * with a JavaScript bridge runs scripts through runScript.
 */
package com.wellenia.dianjiangtai;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import adapter.HistoryAdapter;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.GPSLocation;
import com.wellenia.dianjiangtai.object.LocationPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity holding the offline clock, info and history panels; most of its state is
 * package-private fields that same-package listener classes, each built with this activity, can
 * reach.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class OfflineActivity extends Activity {
	// Set at construction so helpers and listeners can use the activity as a Context before any
	// lifecycle call.
	Context context = this;

	// prefs holds server, account and display settings; langPrefs holds label overrides, each read
	// with a string resource as fallback.
	SharedPreferences prefs, langPrefs;
	String serverAddress, serverService, username, password, mobileId, userId;
	private String fullName, language;

	// Registered on the WebView under the name "JSInterface" in initSettings.
	OfflineEncryptBridge jsBridge;
	LinearLayout mainPage;
	// Panels shown in place of mainPage; onBackPressed hides whichever one is visible and shows
	// mainPage again.
	View infoPage, historyPage;
	private Button helpButton, historyButton, infoBackButton, deleteButton, historyBackButton;
	TextView timeView;
	private TextView dateView, ampmView;
	private TextView infoText, historyUserText;
	private SearchView searchView;
	private ListView historyList;

	// Localized day and month names set by applyLabels and returned by localizeDayOrMonth; they
	// are null until applyLabels runs.
	private String sundayName, mondayName, tuesdayName, wednesdayName, thursdayName, fridayName, saturdayName;
	private String januaryName, februaryName, marchName, aprilName, mayName, juneName, julyName, augustName, septemberName, octoberName, novemberName, decemberName;
	private String hiLabel, noHistoryLabel, historyLabel, naLabel, errorLabel,
				geolocationRequestMsg, dataSavingMsg, geolocationNoAllowLabel,
				offlineDataLabel, geolocationRequestFailLabel, geolocationNaMsgLabel,
				switchGpsAskLabel, locationUnknownErrorLabel;
	String yesLabel, noLabel, okLabel, successLabel, locationServiceLabel, deleteHistoryLabel, deleteHistoryMsgLabel,
			withoutGeoLabel, geolocationRejectLabel, submitFailLabel;
	
	// Shared clock state: built in initTime, overwritten by adjustDate, and read by formatDateTime
	// and updateDisplay.
	Calendar calendar;
	// Captured once in initTime; month keeps Calendar's zero-based value and adjustDate adds one
	// before its month checks.
	private int year, month, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute;
	private String serverTimeZone, timeZone, timeDifference;
	
	// Wall-clock milliseconds at initTime; adjustDate measures elapsed seconds from this instant.
	private long startMillis;
	// Seconds since midnight with offsets applied; the sum can be 86400 or more, or negative, and
	// adjustDate folds it back into one day.
	private double totalServerSeconds;

	WebView webView;
	Handler handler;
	Runnable clockTask;
	// "hh:mm:ss" gives a 12-hour clock (01-12), "kk:mm:ss" a 24-hour clock (01-24), chosen in
	// initTime.
	String timeFormat;
	MediaPlayer beepPlayer;
	Vibrator vibrator;

	// Stays null until fetchLocation gets a fix; a failed read keeps the previous value.
	LocationPoint gpsLocation;

	DatabaseHelper dbHelper;
	SQLiteDatabase database;


	// Builds the date-time text from calendar: unstyled it is six pipe-separated fields, as
	// yyyy|MM|dd|kk|mm|ss, so 09:05:07 ends in "|09|05|07"; styled it uses the localized month
	// name in the order set by the "date" preference.
	String formatDateTime(boolean styled)
	{
		String strHour = String.valueOf(DateFormat.format("kk:mm:ss", this.calendar));
		String strDay = String.valueOf(DateFormat.format("dd", this.calendar));
		String strMonth = String.valueOf(DateFormat.format("MM",this.calendar));
		String strYear = String.valueOf(DateFormat.format("yyyy", this.calendar));

		String curDateTime = "";
		if(!styled)
		{
			// replaceAll here uses ":" as a regex, which matches only the colon, turning
			// "09:05:07" into "09|05|07".
			curDateTime = strYear + "|" + strMonth + "|" + strDay + "|" + strHour.replaceAll(":", "|");
		}
		else
		{
			// Formatted in US English so localizeDayOrMonth can match it whatever the device
			// locale is.
			String strMonthName = new SimpleDateFormat("MMMM", Locale.US).format(this.calendar.getTime());
			strMonthName = localizeDayOrMonth(strMonthName);
			// "0" puts the month first, "1" the day first, and any other value the year first;
			// updateDisplay uses the same codes.
			String dateFormat = prefs.getString("date", "0");
			if(dateFormat.equalsIgnoreCase("0"))
			{
				// A space and a tab separate the date part from the time part in every styled
				// layout.
				curDateTime = strMonthName + " " + strDay + ", " + strYear + " \t" + strHour;
			}
			else if(dateFormat.equalsIgnoreCase("1"))
			{
				curDateTime = strDay + " " + strMonthName + ", " + strYear + " \t" + strHour;
			}
			else
			{
				curDateTime = strYear + " " + strMonthName + ", " + strDay + " \t" + strHour;
			}
		}
		return curDateTime;
	}

	// On API 19 and up the script is evaluated and its result goes to an EncryptResultCallback for
	// this activity; older devices run it as a javascript: URL, where no callback is created.
	@SuppressWarnings("deprecation")
	void runScript(String script)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			this.webView.evaluateJavascript(
					script,
					new EncryptResultCallback(this)
			);
		}
		else
		{
			this.webView.loadUrl("javascript:" + script);
		}
	}

	// Maps an English day or month name, ignoring case, to the label loaded by applyLabels; so it
	// must run after applyLabels or it returns null.
	private String localizeDayOrMonth(String weekOrMonth)
	{
		if(weekOrMonth.equalsIgnoreCase("Sunday"))
		{
			weekOrMonth = this.sundayName;
		}
		else if(weekOrMonth.equalsIgnoreCase("Monday"))
		{
			weekOrMonth = this.mondayName;
		}
		else if(weekOrMonth.equalsIgnoreCase("Tuesday"))
		{
			weekOrMonth = this.tuesdayName;
		}
		else if(weekOrMonth.equalsIgnoreCase("Wednesday"))
		{
			weekOrMonth = this.wednesdayName;
		}
		else if(weekOrMonth.equalsIgnoreCase("Thursday"))
		{
			weekOrMonth = this.thursdayName;
		}
		else if(weekOrMonth.equalsIgnoreCase("Friday"))
		{
			weekOrMonth = this.fridayName;
		}
		else if(weekOrMonth.equalsIgnoreCase("Saturday"))
		{
			weekOrMonth = this.saturdayName;
		}

		else if(weekOrMonth.equalsIgnoreCase("January"))
		{
			weekOrMonth = this.januaryName;
		}
		else if(weekOrMonth.equalsIgnoreCase("February"))
		{
			weekOrMonth = this.februaryName;
		}
		else if(weekOrMonth.equalsIgnoreCase("March"))
		{
			weekOrMonth = this.marchName;
		}
		else if(weekOrMonth.equalsIgnoreCase("April"))
		{
			weekOrMonth = this.aprilName;
		}
		else if(weekOrMonth.equalsIgnoreCase("May"))
		{
			weekOrMonth = this.mayName;
		}
		else if(weekOrMonth.equalsIgnoreCase("June"))
		{
			weekOrMonth = this.juneName;
		}
		else if(weekOrMonth.equalsIgnoreCase("July"))
		{
			weekOrMonth = this.julyName;
		}
		else if(weekOrMonth.equalsIgnoreCase("August"))
		{
			weekOrMonth = this.augustName;
		}
		else if(weekOrMonth.equalsIgnoreCase("September"))
		{
			weekOrMonth = this.septemberName;
		}
		else if(weekOrMonth.equalsIgnoreCase("October"))
		{
			weekOrMonth = this.octoberName;
		}
		else if(weekOrMonth.equalsIgnoreCase("November"))
		{
			weekOrMonth = this.novemberName;
		}
		else if(weekOrMonth.equalsIgnoreCase("December"))
		{
			weekOrMonth = this.decemberName;
		}
		else
		{
			// An unrecognised English name becomes an empty string, so the date text then shows no
			// day or month name. The callers format the names in US English for this match.
			weekOrMonth = "";
		}

		return weekOrMonth;
	}

	// Must run first: initViews reads dbHelper, database and userId through queryHistory, and
	// applyLabels reads langPrefs and language.
	private void initSettings()
	{
		// Hide Action Bar
		getActionBar().hide();
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);

		// Global Initialization
		prefs = context.getSharedPreferences("DianJiangTai", MODE_PRIVATE);
		langPrefs = context.getSharedPreferences("DianJiangTai_Language", MODE_PRIVATE);
		beepPlayer = MediaPlayer.create(context, R.raw.beep);
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

		// "0" (the default) selects the cloud address; any other value joins the stored ip and
		// port as "ip:port" with no scheme.
		String selectServer = prefs.getString("server", "0");
		String cloudAddress = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
		serverService = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
		String privateIp = prefs.getString("ip", getResources().getString(R.string.serverservice));
		String privatePort = prefs.getString("port", getResources().getString(R.string.serverservice));

		if(selectServer.equalsIgnoreCase("0"))
		{
			this.serverAddress = cloudAddress;
		}
		else
		{
			this.serverAddress = privateIp + ":" + privatePort;
		}
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		mobileId = prefs.getString("mobileid", "");
		userId = prefs.getString("userid", "");
		fullName = prefs.getString("fullname", "");
		// Defaults to "chs"; applyLabels only checks for "ar", which switches the user line to
		// right-aligned, reversed order.
		language = prefs.getString("language", "chs");

		// Initialize WebView
		this.webView = new WebView(this.context);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setAllowFileAccess(true);
		this.jsBridge = new OfflineEncryptBridge(this);
		this.webView.addJavascriptInterface(this.jsBridge, "JSInterface");

		// The two file-URL access setters exist only from API 16, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		// One writable database is opened here and passed to every history query; onDestroy closes
		// dbHelper.
		this.dbHelper = new DatabaseHelper(this.context);
		this.database = dbHelper.getWritableDatabase();
	}

	// Binds the views and gives each button a listener built with this activity; the history list
	// is filled once here with the full history for userId.
	private void initViews()
	{
		// Component Initialization
		this.mainPage = (LinearLayout)findViewById(R.id.v_offline_page);
		this.timeView = (TextView)findViewById(R.id.tv_offline_time);
		this.dateView = (TextView)findViewById(R.id.tv_offline_date);
		this.ampmView = (TextView)findViewById(R.id.tv_offline_ampm);
		// Loads the digital font from assets for the clock digits; setTextSize with one argument
		// uses sp units.
		Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "DS_Digital.ttf");
		this.timeView.setTypeface(typeface);
		this.timeView.setTextSize(75);
		this.dateView.setTextSize(18);
		this.ampmView.setTextSize(25);

		((Button)findViewById(R.id.btn_offline_punch)).setOnClickListener(new OfflineClockInButtonListener(this));
		this.historyButton = (Button)findViewById(R.id.btn_offline_history);
		this.historyButton.setOnClickListener(new OfflineHistoryShowListener(this));
		this.helpButton = (Button)findViewById(R.id.btn_offline_help);
		this.helpButton.setOnClickListener(new OfflineInfoShowListener(this));

		// Info Page Initialization
		this.infoPage = findViewById(R.id.v_info_page);
		this.infoText = (TextView)this.infoPage.findViewById(R.id.tv_info);
		this.infoBackButton = (Button)this.infoPage.findViewById(R.id.btn_setting_back);
		this.infoBackButton.setOnClickListener(new ResetPanelsClickListener(this));

		// History Page Initialization
		this.historyPage = findViewById(R.id.v_history_page);
		this.deleteButton = (Button)this.historyPage.findViewById(R.id.btn_history_delete);
		this.deleteButton.setOnClickListener(new OfflineDeleteHistoryClickListener(this));
		this.historyBackButton = (Button)this.historyPage.findViewById(R.id.btn_history_back);
		this.historyBackButton.setOnClickListener(new OfflineHistoryBackListener(this));

		this.historyUserText = (TextView)this.historyPage.findViewById(R.id.tv_history_user);

		this.searchView = (SearchView)this.historyPage.findViewById(R.id.sv_history);
		this.searchView.setOnCloseListener(new OfflineSearchCloseListener(this));
		this.searchView.setOnQueryTextListener(new OfflineSearchQueryListener(this));

		// Initial list content; filterHistory later replaces this adapter rather than changing its
		// data.
		HistoryAdapter adapter = new HistoryAdapter(this.context, queryHistory());
		this.historyList = (ListView)this.historyPage.findViewById(R.id.list_history);
		this.historyList.setAdapter(adapter);
	}

	// A non-empty filter uses searchHistory and an empty one reloads the full history, so clearing
	// the query restores the initial list; each call sets a new adapter.
	final void filterHistory(String filter)
	{
		// This empty list is replaced in both branches below.
		ArrayList filteredHistories = new ArrayList<>();
		if(filter.length() > 0)
		{
			filteredHistories = this.dbHelper.searchHistory(this.database, this.userId, filter);
		}
		else
		{
			filteredHistories = this.dbHelper.getHistory(this.database, this.userId);
		}
		HistoryAdapter filteredAdapter = new HistoryAdapter(this.context, filteredHistories);
		this.historyList.setAdapter(filteredAdapter);
		filteredAdapter.notifyDataSetChanged();
	}

	// Sets button texts and label fields from langPrefs, falling back to string resources; must
	// run after initViews because it writes into those views.
	private void applyLabels()
	{
		// Main Page Labels
		this.historyButton.setText(langPrefs.getString("history", getResources().getString(R.string.btn_history)));
		this.helpButton.setText(langPrefs.getString("help", getResources().getString(R.string.btn_help)));

		// Info Page Labels
		this.infoBackButton.setText(langPrefs.getString("back", getResources().getString(R.string.action_back)));

		// History Page Labels
		this.deleteButton.setText(langPrefs.getString("delete", getResources().getString(R.string.action_delete)));
		this.historyBackButton.setText(langPrefs.getString("back", getResources().getString(R.string.action_back)));
		this.searchView.setQueryHint(langPrefs.getString("history_search", getResources().getString(R.string.history_search)));
		
		this.hiLabel = langPrefs.getString("hi", getResources().getString(R.string.hi));
		this.historyLabel = langPrefs.getString("history", getResources().getString(R.string.history));
		this.noHistoryLabel = langPrefs.getString("nohistory", getResources().getString(R.string.nohistory));

		// For Arabic the line is right-aligned and mirrored: with hi "Hi ", name "A" and id "7" it
		// reads "(7: ID) A Hi " instead of "Hi A (ID: 7)".
		if(this.language.equalsIgnoreCase("ar"))
		{
			this.historyUserText.setGravity(Gravity.RIGHT);
			this.historyUserText.setText("(" + this.userId + ": ID) " + this.fullName + " " + hiLabel);
		}
		else
		{
			// hiLabel is joined straight to the name, so any space between them has to be part of
			// the label itself.
			this.historyUserText.setText(this.hiLabel + this.fullName + " " + "(" + "ID: " + this.userId + ")");
		}

		this.deleteHistoryLabel = langPrefs.getString("deletehistory", getResources().getString(R.string.deletehistory));
		this.deleteHistoryMsgLabel = langPrefs.getString("deletehistory_msg", getResources().getString(R.string.deletehistory_msg));

		this.sundayName = langPrefs.getString("sun", getResources().getString(R.string.sun));
		this.mondayName = langPrefs.getString("mon", getResources().getString(R.string.mon));
		this.tuesdayName = langPrefs.getString("tue", getResources().getString(R.string.tue));
		this.wednesdayName = langPrefs.getString("wed", getResources().getString(R.string.wed));
		this.thursdayName = langPrefs.getString("thu", getResources().getString(R.string.thu));
		this.fridayName = langPrefs.getString("fri", getResources().getString(R.string.fri));
		this.saturdayName = langPrefs.getString("sat", getResources().getString(R.string.sat));

		this.januaryName = langPrefs.getString("jan", getResources().getString(R.string.jan));
		this.februaryName = langPrefs.getString("feb", getResources().getString(R.string.feb));
		this.marchName = langPrefs.getString("mar", getResources().getString(R.string.mar));
		this.aprilName = langPrefs.getString("apr", getResources().getString(R.string.apr));
		this.mayName = langPrefs.getString("may", getResources().getString(R.string.may));
		this.juneName = langPrefs.getString("jun", getResources().getString(R.string.jun));
		this.julyName = langPrefs.getString("jul", getResources().getString(R.string.jul));
		this.augustName = langPrefs.getString("aug", getResources().getString(R.string.aug));
		this.septemberName = langPrefs.getString("sep", getResources().getString(R.string.sep));
		this.octoberName = langPrefs.getString("oct", getResources().getString(R.string.oct));
		this.novemberName = langPrefs.getString("nov", getResources().getString(R.string.nov));
		this.decemberName = langPrefs.getString("dec", getResources().getString(R.string.dec));

		this.okLabel = langPrefs.getString("ok", getResources().getString(R.string.btn_ok));
		this.yesLabel = langPrefs.getString("yes", getResources().getString(R.string.btn_yes));
		this.noLabel = langPrefs.getString("no", getResources().getString(R.string.btn_no));
		this.naLabel = langPrefs.getString("na", getResources().getString(R.string.na));
		this.withoutGeoLabel = langPrefs.getString("without_geo", getResources().getString(R.string.without_geo));

		String infoContent = langPrefs.getString("offline_userguide", getResources().getString(R.string.home_text));
		// The regex matches a literal backslash followed by n, and the replacement yields a real
		// line break, so stored "\n" sequences display as new lines.
		infoContent = infoContent.replaceAll("\\\\n", "\\\n");
		this.infoText.setText(infoContent);
		// Lets the guide text scroll inside its TextView when it is longer than the view.
		this.infoText.setMovementMethod(new ScrollingMovementMethod());

		this.successLabel = langPrefs.getString("success", getResources().getString(R.string.success));
		this.errorLabel = langPrefs.getString("error", getResources().getString(R.string.error));
		this.locationServiceLabel = langPrefs.getString("locationservice", getResources().getString(R.string.locationservice));
		this.offlineDataLabel = langPrefs.getString("offlinedata", getResources().getString(R.string.offlinedata));
		this.locationUnknownErrorLabel = langPrefs.getString("location_unknown_error", getResources().getString(R.string.location_unknown_error));
		this.switchGpsAskLabel = langPrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));
		this.geolocationRequestMsg = langPrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
		// Turns each stored backslash-quote pair into a plain double quote before the message is
		// shown in a dialog.
		this.geolocationRequestMsg = this.geolocationRequestMsg.replaceAll("\\\\\"", "\"");
		this.geolocationRequestFailLabel = langPrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));
		this.geolocationNoAllowLabel = langPrefs.getString("geolocation_noallow", getResources().getString(R.string.geolocation_noallow));
		this.geolocationRejectLabel = langPrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));
		this.geolocationNaMsgLabel = langPrefs.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));
		this.submitFailLabel = langPrefs.getString("submit_fail", getResources().getString(R.string.submit_fail));
		this.dataSavingMsg = langPrefs.getString("data_saving", getResources().getString(R.string.data_saving));
		// Same backslash-n to line-break conversion as the user guide text.
		this.dataSavingMsg = this.dataSavingMsg.replaceAll("\\\\n", "\\\n");
	}

	// The Date and Time Initial
	private void initTime()
	{
		// Device time at start; startMillis is the same instant, so adjustDate's elapsed time
		// begins at zero.
		this.calendar = Calendar.getInstance();
		
		this.startMillis = this.calendar.getTime().getTime();

		this.year = this.calendar.get(Calendar.YEAR);
		this.month = this.calendar.get(Calendar.MONTH);
		this.dayOfMonth = this.calendar.get(Calendar.DATE);
		this.hourOfDay = this.calendar.get(Calendar.HOUR_OF_DAY);
		this.minuteOfHour = this.calendar.get(Calendar.MINUTE);
		this.secondOfMinute = this.calendar.get(Calendar.SECOND);
		// timezone is read as hours and difference as seconds in the sum below; serverTimeZone is
		// only logged.
		this.serverTimeZone = prefs.getString("servertimezone", "0");
		this.timeZone = prefs.getString("timezone", "0.00");
		this.timeDifference = prefs.getString("difference", "0.00");
		// An empty stored difference becomes "0" so Double.parseDouble below gets a number.
		if (this.timeDifference.isEmpty())
			this.timeDifference = "0";

		Log.d("myServer", String.valueOf(this.hourOfDay) + ":" + String.valueOf(this.minuteOfHour) + ":" + String.valueOf(this.secondOfMinute));
		Log.d("timezone", "server: " + this.serverTimeZone + "/ client: " + this.timeZone);

		// DST_OFFSET is in milliseconds; divided by 3600000 it is in hours like its use below. It is
		// zero outside daylight saving time, and then it has no effect on the sum below.
		int sLocaleTimeZone = (-this.calendar.get(Calendar.DST_OFFSET) / 3600000);

		// Example: local 10:00:00, timezone "2.5", no DST, difference "30" gives 36000 + 9000 - 0
		// + 30 = 45030 seconds, i.e. 12:30:30; with one hour of DST, subtracting -3600 adds an
		// hour more.
		this.totalServerSeconds = ((this.hourOfDay * 60) * 60) + (this.minuteOfHour * 60) + this.secondOfMinute + ((Double.parseDouble(this.timeZone) * 60) * 60) - ((sLocaleTimeZone * 60) * 60) + Double.parseDouble(this.timeDifference);

		Log.d("totalServerTime", String.valueOf(this.totalServerSeconds));
		Log.d("before server ", String.valueOf((this.hourOfDay * 60) * 60 + this.minuteOfHour * 60 + this.secondOfMinute));
		Log.d("after server", String.valueOf(((Double.parseDouble(this.timeZone) * 60) * 60) - ((sLocaleTimeZone * 60) * 60) + Double.parseDouble(this.timeDifference)));
		Log.d("differentTime " + this.timeDifference, "localeTimeZone " + String.valueOf(sLocaleTimeZone));

		// Only "false" (the default) gives the 12-hour format; any other value gives the 24-hour
		// one.
		String setting_time = this.prefs.getString("time", "false");
		if (setting_time.equalsIgnoreCase("false")) {
			this.timeFormat = "hh:mm:ss";
		} else {
			this.timeFormat = "kk:mm:ss";
		}
		// Started only from initTime, so the clock starts once, when calendar is first built.
		startClock();
	}

	// Adds the seconds elapsed since startMillis to totalServerSeconds and rebuilds calendar from
	// the date captured in initTime, moving the date one day forward or back when the total leaves
	// 0..86399.
	final void adjustDate()
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The long division truncates before Math.round sees it, so 2999 ms counts as 2 seconds.
		int secondsDifference = Math.round((currentTimeMillis - this.startMillis) / 1000);
		int totalTimeSeconds = (int) (this.totalServerSeconds + secondsDifference);

		int int_year = this.year;
		int int_month = this.month + 1;
		int int_date = this.dayOfMonth;
		int int_hours;
		int int_minutes;
		int int_seconds;
		// A remainder of 0 gives February 29 days here, any other remainder 28.
		int modYear = int_year % 4;

		// Forward roll: a day past the month's end becomes the 1st of the next month; December is
		// checked first so Dec 31 plus one day goes to Jan 1 of the next year.
		if (totalTimeSeconds >= 86400) {
			totalTimeSeconds -= 86400;
			int_date += 1;
			if (int_month == 12 && int_date > 31) {
				int_year += 1;
				int_month = 1;
				int_date = 1;
			} else if (int_month == 1 || int_month == 3 || int_month == 5 || int_month == 7 || int_month == 8 || int_month == 10) {
				if (int_date > 31) {
					int_month += 1;
					int_date = 1;
				}
			} else if (int_month == 4 || int_month == 6 || int_month == 9 || int_month == 11) {
				if (int_date > 30) {
					int_month += 1;
					int_date = 1;
				}
			} else if (int_month == 2) {
				if (modYear == 0) {
					if (int_date > 29) {
						int_month = 3;
						int_date = 1;
					}
				}
				if (modYear != 0 && int_date > 28) {
					int_month = 3;
					int_date = 1;
				}
			}

		} else if (totalTimeSeconds < 0) {
			totalTimeSeconds = 86400 + totalTimeSeconds;
			int_date -= 1;
			if (int_month == 1 && int_date == 0) {
				int_year -= 1;
				int_month = 12;
				int_date = 31;
			} else if (int_month == 2 || int_month == 4 || int_month == 6 || int_month == 8 || int_month == 9 || int_month == 11) {
				if (int_date == 0) {
					int_month -= 1;
					int_date = 31;
				}
			} else if (int_month == 5 || int_month == 7 || int_month == 10 || int_month == 12) {
				if (int_date == 0) {
					int_month -= 1;
					int_date = 30;
				}
			} else if (int_month == 3) {
				if (int_date == 0) {
					if (modYear == 0) {
						int_month = 2;
						int_date = 29;
					} else {
						int_month = 2;
						int_date = 28;
					}
					
				}
			}
		}

		// totalTimeSeconds is an int, so these are integer divisions and floor and ceil change
		// nothing; 45030 gives 12 h, then 1830 gives 30 min and 30 s.
		int_hours = (int) Math.floor(totalTimeSeconds / 3600);
		totalTimeSeconds = totalTimeSeconds % 3600;
		int_minutes = (int) Math.floor(totalTimeSeconds / 60);
		totalTimeSeconds = totalTimeSeconds % 60;
		int_seconds = (int) Math.ceil(totalTimeSeconds);

		// Month is turned back into Calendar's zero-based form.
		calendar.set(int_year, int_month - 1, int_date, int_hours, int_minutes, int_seconds);
	}

	// Writes the localized date line and the AM/PM marker from calendar, then starts the location
	// flow; onCreate calls it once.
	private void updateDisplay()
	{
		// Update the Date and Time Format
		String strHour = String.valueOf(DateFormat.format("k", this.calendar));
		String strDayName = new SimpleDateFormat("EEEE", Locale.US).format(this.calendar.getTime());
		String strDayNumber = String.valueOf(DateFormat.format("dd", this.calendar));
		String strMonth = new SimpleDateFormat("MMMM", Locale.US).format(this.calendar.getTime());
		String strYear = String.valueOf(DateFormat.format("yyyy", this.calendar));

		// Set Layout for the Date
		strDayName = localizeDayOrMonth(strDayName);
		strMonth = localizeDayOrMonth(strMonth);

		// Same date-order codes as formatDateTime, with the day name added in front.
		String dateFormat = this.prefs.getString("date", "0");

		if(dateFormat.equalsIgnoreCase("0"))
		{
			this.dateView.setText(strDayName + ", " + strMonth + " " + strDayNumber + ", " + strYear);
		}
		else if(dateFormat.equalsIgnoreCase("1"))
		{
			this.dateView.setText(strDayName + ", " + strDayNumber + " " + strMonth + ", " + strYear);
		}
		else
		{
			this.dateView.setText(strDayName + ", " + strYear + " " + strMonth + ", " + strDayNumber);
		}
		Log.d("today", strDayName + ", " + strMonth + " " + strDayNumber + ", " + strYear);

		// Set Layout for the Time
		String timeSetting = this.prefs.getString("time", "false");
		// The AM/PM marker is hidden only for "true", ignoring case.
		if(timeSetting.equalsIgnoreCase("true"))
		{
			this.ampmView.setVisibility(View.INVISIBLE);
		}
		else
		{
			this.ampmView.setVisibility(View.VISIBLE);
		}

		int int_hours = Integer.parseInt(strHour);
		Log.d("strHour", strHour);
		// "k" yields 1-24, so noon is 12 and midnight is 24
		if(int_hours >= 12 && int_hours < 24)
		{
			this.ampmView.setText("P.M.");
		}
		else
		{
			this.ampmView.setText("A.M.");
		}

		// With the default "false" the GPS check runs at once; otherwise a consent dialog asks
		// first, and its Yes and No buttons go to OfflineDialogOkListener and
		// InfoDialogClickListener.
		String locationService = prefs.getString("location", "false");
		if(locationService.equalsIgnoreCase("false"))
		{
			checkGps();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(locationServiceLabel).setMessage(geolocationRequestMsg);
			builder.setPositiveButton(yesLabel, new OfflineDialogOkListener(this));
			builder.setNegativeButton(noLabel, new InfoDialogClickListener(this));
			builder.show();
		}
	}

	// If the GPS provider is off, a dialog offers to open location settings through
	// LocationSettingsClickListener and No just closes it; if it is on, the location is read at
	// once.
	final void checkGps()
	{
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(locationServiceLabel).setMessage(switchGpsAskLabel);
			builder.setPositiveButton(yesLabel, new LocationSettingsClickListener(this));
			builder.setNegativeButton(noLabel, null);
			builder.show();
		}
		else
		{
			fetchLocation();
		}
	}

	// Reads one fix through GPSLocation; on success it replaces gpsLocation, on failure it shows
	// an error dialog and leaves gpsLocation unchanged.
	private void fetchLocation()
	{
		GPSLocation getLocation = new GPSLocation(context);

		if(getLocation.canGetLocation())
		{
			double lat = getLocation.getLatitude();
			double lon = getLocation.getLongitude();
			this.gpsLocation = new LocationPoint(lat, lon);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(locationServiceLabel).setMessage(locationUnknownErrorLabel);
			builder.setPositiveButton(okLabel, null);
			builder.show();
		}
	}

	// Full history for the current userId, the same query filterHistory runs for an empty filter.
	private ArrayList queryHistory()
	{
		return this.dbHelper.getHistory(this.database, this.userId);
	}

	// The no-argument Handler binds to the calling thread's Looper, the main thread when called
	// from onCreate; the tick runnable gets this activity and its first run happens right away on
	// this thread.
	public void startClock()
	{
		handler = new Handler();
		clockTask = new OfflineClockTickRunnable(this);
		clockTask.run();
	}

	// A result for request code 0 reads the location again whatever resultCode is; other request
	// codes are ignored.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 0:
				this.fetchLocation();
				break;
			default:
				break;
		}
	}

	// Back closes the history panel first, then the info panel, and finishes the activity only
	// when neither is visible.
	@Override
	public void onBackPressed()
	{
		if(this.historyPage.getVisibility() == View.VISIBLE)
		{
			this.historyPage.setVisibility(View.GONE);
			this.mainPage.setVisibility(View.VISIBLE);
		}
		else if(this.infoPage.getVisibility() == View.VISIBLE)
		{
			this.infoPage.setVisibility(View.GONE);
			this.mainPage.setVisibility(View.VISIBLE);
		}
		else
			finish();
	}

	// The order of the init calls matters, as each reads fields set by the one before; calendar is
	// null on a new instance, so initTime and the clock start run once per instance.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		
		// Initialize Variables
		initSettings();
		initViews();
		applyLabels();
		if(this.calendar == null)
		{
			initTime();
		}
		updateDisplay();
	}

	// Closes dbHelper; the database field must not be queried after this.
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.dbHelper.close();
	}

}
