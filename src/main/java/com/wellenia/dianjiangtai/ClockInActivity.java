/*
 * Runs the clock-in screen as a Fragment: a clock built from server time cached in preferences, a
 * searchable local clock-in history, and an AMap map of the current position. onCreateView calls
 * setupViews, which runs initPreferences, initViews, loadStrings, initTime (only when no clock
 * exists yet) and updateClock in that order. The first updateClock starts the location check,
 * which leads to startLocation; the first fix stops the requests, offers any offline records for
 * upload and reverse geocodes into the address field. submitClockIn saves a history row and then
 * passes a pipe-separated record to a local page loaded into a WebView built in code, with a
 * JavaScript bridge and page clients receiving it. State shared across these steps includes
 * calendar, currentLatLng, address, bufferedTimestamp and locationManager.
 */
package com.wellenia.dianjiangtai;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import adapter.HistoryAdapter;
import com.wellenia.dianjiangtai.object.PageSelectionCallback;
import com.wellenia.dianjiangtai.object.ClockInRecord;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.WorkCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/* Clock-in page: shows the server-synced clock, the clock-in history and the current location map */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ClockInActivity extends Fragment implements AMapLocationListener,
        OnGeocodeSearchListener, PageSelectionCallback, Runnable
{
	// Hidden in initViews; onRegeocodeSearched still writes its location summary or error text
	// into debugText inside this layout.
	LinearLayout debugLayout;

	// prefs is the "DianJiangTai" file with account, server, display and cached server time
	// settings; languagePrefs is "DianJiangTai_Language" with translated texts, each read with a
	// built-in string resource as fallback.
	SharedPreferences prefs, languagePrefs;

	private Intent serviceIntent;

    // Holds the time shown and submitted: adjustDateTime sets it from cached server time, and
    // buildTimestamp and updateClock format it. It stays null until initTime, so setupViews and
    // refreshDisplay use null to mean that no clock has been set up yet.
    Calendar calendar;
	Runnable timerTask;
	Handler timerHandler;

	MediaPlayer beepPlayer;
	Vibrator vibrator;
	public ClockInTask workCodeTask;
	public SyncTask syncTask;
	public ClockInSubmitTask submitTask;
	// Work codes indexed by the position chosen in the work code dialog; submitClockIn reads the
	// code at that position unless the position is -1.
	List<WorkCode> records;

	// Opened once in initPreferences; the one writable connection is passed to every history and
	// offline-record call in this class.
	DatabaseHelper database;
	SQLiteDatabase writableDb;

	private MapView mapView;
	private AMap aMap;
	private LocationManagerProxy locationManager;
	// Last fix passed to onLocationChanged; run() takes null to mean no fix yet, and
	// onRegeocodeSearched reads provider, time, extras and region names from it.
	private AMapLocation lastLocation;
	// Coordinates of the last fix; null means no location, which submitClockIn sends as two empty
	// fields and showSubmitFailure reports with the without-geo text.
	LatLng currentLatLng;
	private GeocodeSearch geocodeSearch;

	// Either "hh:mm:ss" (12-hour) or "kk:mm:ss" (24-hour), picked from the "time" preference in
	// both initTime and updateClock.
	String timeFormat;
	private String username;
	private String password;
	private String mobileId;
	String userId;
	private String fullName;
	private String language;

	// serverAddress is the cloud server or "ip:port", chosen in initPreferences; serverService is
	// read alongside it with a resource default.
	String serverAddress, serverService;

	public View rootView;

	private String august, september, october, november, december, naText,
			chineseDayText, helloText, nearbyText, noHistoryText, historyText;

	String withoutGeoText, successText;

	private String lostConnectionText, offlineDataTitle, selectWorkCodeTitle,
			currentLocationText, retryMessage,
			offlineDataMessage, noWorkCodeError,
			authFailMessage, locationUnknownError, switchGpsMessage,
			improveAccuracyMessage, locationFailMessage;
	String errorTitle, locationServiceTitle, deleteHistoryTitle,
			titleTimeoutText, workCodeEmptyMessage, deleteHistoryMessage,
			timeoutMessage, noInternetError, cantConnectError,
			cantFindHostError;
	private String geolocationRequestText, geolocationRequestFailText,
			geolocationNoAllowText, noLocationMessage, submitFailText;
	String geolocationRejectText, submitSuccessText, offlineSubmitFailText,
			offlineSubmitSuccessText;
	String dataProcessingText, offlineUploadingText;
	private String dataSavingText;

	private String sunday, monday, tuesday, wednesday, thursday, friday,
			saturday, january, february, march, april, may, june, july,
			confirmText, cancelText, ignoreText, settingText;
	String okText, yesText, noText, retryButtonText;

	// Server date and time as cached in preferences; initTime and adjustDateTime parse them with
	// Integer.parseInt, so each must hold digits only, and the "0" defaults parse without error.
	private String cYear, cMonth, cDay, cHour, cMinute, cSecond, serverTimezone, timezone;
	// Device time in milliseconds when initTime ran; adjustDateTime measures elapsed time from
	// this point.
	private long startTime;
	// Both are seconds counted from midnight and shifted by the configured timezone: serverOffset
	// from the cached server clock, deviceOffset from the device clock; initTime stores their
	// difference.
	private double serverOffset, deviceOffset;

	int encryptResultTarget;
	// Filled by promptOfflineUpload with the stored offline requests just before its upload dialog
	// is shown.
	String[] offlineRecords;

	ProgressDialog progressDialog;

	ClockInJsBridge jsBridge;

    private Button historyButton, deleteButton, historyBackButton, locationBackButton;
	Button locationButton;
	private Button punchButton;

    private TextView dateText, ampmText, userText, debugText;
	TextView timeText;

	private WebView webView;

	View mainPage, historyPage, locationPage;

	SearchView searchView;
	ListView historyList;

	public Context context;

	// Modes accepted by startLocation; each one picks the provider name passed to the location
	// proxy.
	private final int GPS_MODE = 1, NETWORK_MODE = 2, LBS_MODE = 3;

	// Runs this fragment's run() 10 seconds after a location request starts.
	private Handler timeoutHandler = new Handler();

	// firstLaunch lets updateClock start the location flow once per initTime; settingsPromptShown
	// becomes true after returning from the location settings, so checkLocationSettings then skips
	// the accuracy dialog.
	private boolean firstLaunch = true, locationReady = false,
			settingsPromptShown = false;

	// selectedWorkCodeIndex is reset to 0 each time showWorkCodeDialog opens, matching the item it
	// preselects.
	int offlineRecordIndex = 0, selectedWorkCodeIndex;

	Handler uiHandler = new Handler();

	/* Nearby address text from the last reverse geocoding */
	private String address = "";

	/* Display text of the last generated clock-in timestamp */
	private String bufferedTimestamp;

    // Formats milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss" in the device timezone;
    // Locale.US keeps the digits and separators independent of the device language.
    public static String formatDateTime(long timeinmillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return formatter.format(new Date(timeinmillis));
    }

    /* Reads the whole response of an HTTP connection into one string */
    private static String readStream(InputStream is) throws IOException {
		// readLine drops line terminators and the loop adds none, so a body of "a", newline, "b"
		// comes back as "ab".
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line, response = "";

		while ((line = rd.readLine()) != null)
			response += line;
		is.close();
		return response;
	}

    /* Returns the pipe-separated timestamp for submission and keeps the localized display text,
     * or returns the kept display text when buffered */
    String buildTimestamp(boolean isBuffered) {
		// Reads calendar, so initTime must have run; the buffered path also relies on an earlier
		// unbuffered call having set bufferedTimestamp, which starts null.
		String timestamp = "";

		Date date = new Date();
		// The Date copy exists because SimpleDateFormat needs a Date to render the English month
		// name below.
		date.setTime(calendar.getTimeInMillis());

		// The 24-hour field keeps the submitted time independent of the 12-hour display setting.
		String hour = String.valueOf(DateFormat.format("kk:mm:ss", calendar));
		String day = String.valueOf(DateFormat.format("dd", calendar));
		String monthNumber = String.valueOf(DateFormat.format("MM", calendar));
		String year = String.valueOf(DateFormat.format("yyyy", calendar));

		// The buffered path returns the display text saved by the previous unbuffered call and
		// changes nothing.
		if (isBuffered) {
			timestamp = bufferedTimestamp;
		} else {
			// Each colon becomes a pipe, so 09:05:07 ends the value as "09|05|07" and the whole
			// timestamp has six pipe-separated fields: year, month, day, hour, minute, second.
			timestamp = year + "|" + monthNumber + "|" + day + "|"
					+ hour.replaceAll(":", "|");

			String language = prefs.getString("language", "chs");

			// Chinese languages append the day suffix text to the day number, for the display text
			// only, not for the submitted timestamp.
			if (language.equalsIgnoreCase("chs")
					|| language.equalsIgnoreCase("cht"))
				day = day + chineseDayText;
			SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.US);

			// The English month name from the US-locale formatter, such as "March", is mapped to
			// the localized name loaded by loadStrings.
			String month = localizeDayOrMonth(String.valueOf(format
					.format(date)));
			String dateFormat = prefs.getString("date", "0");

			// The "date" preference picks the order: "0" month-day-year, "1" day-month-year,
			// anything else year-month-day; a tab separates date from time.
			if (dateFormat.equalsIgnoreCase("0")) {
				bufferedTimestamp = month + " " + day + ", " + year + " \t"
						+ hour;
			} else if (dateFormat.equalsIgnoreCase("1")) {
				bufferedTimestamp = day + " " + month + ", " + year + " \t"
						+ hour;
			} else {
				bufferedTimestamp = year + " " + month + ", " + day + " \t"
						+ hour;
			}
		}

		return timestamp;
	}

    /* Matches English names for days or months to local language equivalents */
    private String localizeDayOrMonth(String s) {
		// Compares case-insensitively against English day names, English month names and two-digit
		// month numbers, so "03" and "march" give the same text; any other input gives an empty
		// string. The results are fields filled by loadStrings, which must have run first.
		String dayOrMonth;

		if (s.equalsIgnoreCase("Sunday"))
			dayOrMonth = sunday;
		else if (s.equalsIgnoreCase("Monday"))
			dayOrMonth = monday;
		else if (s.equalsIgnoreCase("Tuesday"))
			dayOrMonth = tuesday;
		else if (s.equalsIgnoreCase("Wednesday"))
			dayOrMonth = wednesday;
		else if (s.equalsIgnoreCase("Thursday"))
			dayOrMonth = thursday;
		else if (s.equalsIgnoreCase("Friday"))
			dayOrMonth = friday;
		else if (s.equalsIgnoreCase("Saturday"))
			dayOrMonth = saturday;
		else if (s.equalsIgnoreCase("January") || s.equalsIgnoreCase("01"))
			dayOrMonth = january;
		else if (s.equalsIgnoreCase("February") || s.equalsIgnoreCase("02"))
			dayOrMonth = february;
		else if (s.equalsIgnoreCase("March") || s.equalsIgnoreCase("03"))
			dayOrMonth = march;
		else if (s.equalsIgnoreCase("April") || s.equalsIgnoreCase("04"))
			dayOrMonth = april;
		else if (s.equalsIgnoreCase("May") || s.equalsIgnoreCase("05"))
			dayOrMonth = may;
		else if (s.equalsIgnoreCase("June") || s.equalsIgnoreCase("06"))
			dayOrMonth = june;
		else if (s.equalsIgnoreCase("July") || s.equalsIgnoreCase("07"))
			dayOrMonth = july;
		else if (s.equalsIgnoreCase("August") || s.equalsIgnoreCase("08"))
			dayOrMonth = august;
		else if (s.equalsIgnoreCase("September") || s.equalsIgnoreCase("09"))
			dayOrMonth = september;
		else if (s.equalsIgnoreCase("October") || s.equalsIgnoreCase("10"))
			dayOrMonth = october;
		else if (s.equalsIgnoreCase("November") || s.equalsIgnoreCase("11"))
			dayOrMonth = november;
		else if (s.equalsIgnoreCase("December") || s.equalsIgnoreCase("12"))
			dayOrMonth = december;
		else
			dayOrMonth = "";

		return dayOrMonth;
	}

    /* Saves the clock-in record locally, then submits it through the encryption page in the WebView */
    void submitClockIn(int workCodePosition) {
		// The address is captured now, so a reverse geocode finishing later does not change this
		// record; it stays empty unless onRegeocodeSearched has set it.
		String location = address;

        Log.d("getClockInLog", "0");
        // The unbuffered call also refreshes bufferedTimestamp, which showSubmitFailure later
        // shows for this same submission.
        String timestamp = buildTimestamp(false);
        // Save submitted record
        ClockInRecord clockIn = new ClockInRecord();
        clockIn.setTimestamp(timestamp);
        clockIn.setUserId(prefs.getString("userid", ""));
        clockIn.setFullName(prefs.getString("fullname", ""));
        clockIn.setAddress(location);
        Log.d("getClockInLog", "1");

        // The history row is written before the network step, so it appears in the history list
        // whether or not the submission succeeds.
        database.insertHistory(writableDb, clockIn);
        Log.d("getClockInLog", "2");

        String clockInLink, scheduleId, workCode;

        // Position -1 is sent as work code "0"; any other position must be a valid index into
        // records.
        if (workCodePosition == -1) {
            workCode = "0"; // No workcode
        } else {
            workCode = records.get(workCodePosition).getCode();
        }

        // A lone pipe keeps the field count: with no fix the record starts with two empty fields,
        // as in "||" followed by the timestamp.
        if (currentLatLng == null) {
            // No geolocation available
            clockInLink = "|";
        } else {
            String currentLng = String.valueOf(currentLatLng.longitude);
            String currentLat = String.valueOf(currentLatLng.latitude);
            // Geolocation available
            clockInLink = currentLng + "|" + currentLat;
        }
        Log.d("getClockInLog", "3");

        scheduleId = "0";

		// With a fix the result has 14 pipe-separated fields: longitude, latitude, the six
		// timestamp fields, user id, mobile id, username, work code, schedule id "0" and password.
		String link = clockInLink + "|" + timestamp + "|" + userId
				+ "|" + mobileId + "|" + username + "|" + workCode + "|" + scheduleId
				+ "|" + password;

		// Both clients are replaced on every call and set before loadUrl, so the page client
		// holding this record is the one in place when the page loads.
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new EncryptPageClient(ClockInActivity.this, link));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The fragment makes the same page load again
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
	}

	@Override
	public void onPageSelected() {
	}

	@Override
	public void onPageDeselected() {
	}

	/* Redraws the clock after the time or date setting changed */
	public void refreshDisplay() {
		// The null check lets this be called before setupViews has created the clock.
		if (calendar != null)
			updateClock();
	}

	/* Runs a script in the WebView */
	final void runJavascript(String script) {
		// On KitKat and later evaluateJavascript hands the script's result to JsonResultCallback;
		// the older "javascript:" URL runs the script but returns nothing, so the callback only
		// fires on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webView.evaluateJavascript(script, new JsonResultCallback(ClockInActivity.this));
		else
			webView.loadUrl("javascript:" + script);
	}

	/* Keeps the failed record offline and shows the submission failure message */
	final void showSubmitFailure(String requestUrl) {
		// The failed request is stored in the offline table; promptOfflineUpload offers it again
		// after a later location fix.
		database.saveOfflineRecord(writableDb, requestUrl);

		String errorMessage = "";

		// The fourth placeholder gets the without-geo text when there are no coordinates and only
		// "." when there are.
		if (currentLatLng == null)
			errorMessage = withoutGeoText;
		else
			errorMessage = ".";

		// The template is reloaded each time because the replacements below overwrite this same
		// field, and reloading brings the "%@" markers back.
		submitFailText = languagePrefs.getString("submit_fail", getResources().getString(R.string.submit_fail));
		// Placeholders "%@": userid, fullname, timestamp, location note
		submitFailText = submitFailText.replaceFirst("%@", prefs.getString("userid", ""));
		submitFailText = submitFailText.replaceFirst("%@", prefs.getString("fullname", ""));
		// Buffered, so the date text shown is the one kept by the last submitClockIn rather than
		// the current time.
		submitFailText = submitFailText.replaceFirst("%@", buildTimestamp(true));
		submitFailText = submitFailText.replaceFirst("%@", errorMessage);

		new AlertDialog.Builder(getActivity()).setTitle(errorTitle)
												.setMessage(submitFailText)
												.setPositiveButton(okText, null)
												.show();
	}

    /* Filters the history list by the search text */
    final void filterHistory(String filter) {
		// An empty filter shows the whole history of the current user; any other text goes through
		// buildSearchQuery first.
		ArrayList filterResults = new ArrayList();
		// Filter only if search query is greater than 0 characters
		if (filter.length() > 0) {
            String searchQuery = buildSearchQuery(filter);
            filterResults = database.searchHistory(writableDb, userId, searchQuery);
		} else {
            filterResults = database.getHistory(writableDb, userId);
		}

		Log.d("size", "app - " + String.valueOf(filterResults.size()));
		// A new adapter is built on every call, replacing the list contents instead of updating
		// the old adapter.
		HistoryAdapter adapter = new HistoryAdapter(context, filterResults);
		historyList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/* Adds number of month to search query if it matches a month name */
    private String buildSearchQuery(String filter) {
		// Appends "@" and the month number for every localized month name that contains the query,
		// compared in lower case; if the names were English, "ju" would become "ju@06@07" from
		// June and July, and text matching no month is returned unchanged.
		String searchQuery = filter;
		String query = filter.toLowerCase(Locale.getDefault());

		if (january.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@01";
		if (february.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@02";
		if (march.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@03";
		if (april.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@04";
		if (may.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@05";
		if (june.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@06";
		if (july.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@07";
		if (august.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@08";
		if (september.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@09";
		if (october.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@10";
		if (november.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@11";
		if (december.toLowerCase(Locale.getDefault()).contains(query))
			searchQuery = searchQuery + "@12";

		return searchQuery;
	}

	/* Loads preferences, the WebView with its JavaScript bridge and the database */
	private void initPreferences() {
		// The application context is kept in the context field and used below for preferences, the
		// sound, the WebView and the database.
		context = getActivity().getApplicationContext();

		((MainPagerActivity) getActivity()).setFragmentTag("clockin", getTag());

		// Both preference files are private to the app; every later setting and translated text
		// comes through these two objects.
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		languagePrefs = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);

		beepPlayer = MediaPlayer.create(context, R.raw.beep);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		String serverType, cloudServer, ip, port;

		// A "server" value of "0" selects the cloud server; any other value builds "ip:port" from
		// the stored ip and port.
		serverType = prefs.getString("server", "0");
		cloudServer = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
		serverService = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
		ip = prefs.getString("ip", getResources().getString(R.string.serverservice));
		port = prefs.getString("port", getResources().getString(R.string.serverservice));

		if (!serverType.equalsIgnoreCase("0"))
			serverAddress = ip + ":" + port;
		else
			serverAddress = cloudServer;

		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		mobileId = prefs.getString("mobileid", "");
		userId = prefs.getString("userid", "");
		fullName = prefs.getString("fullname", "");
		language = prefs.getString("language", "chs");

		// The WebView is created in code; JavaScript and file access are enabled so the pages
		// under android_asset/www can run their scripts.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		// These two settings exist from Jelly Bean on; they let scripts in pages loaded from file
		// URLs read other file URLs and content from any origin.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		// The bridge is exposed to page scripts as window.JSInterface, for the pages later loaded
		// by submitClockIn and loadLoginPage.
		jsBridge = new ClockInJsBridge(ClockInActivity.this);
		webView.addJavascriptInterface(jsBridge, "JSInterface");

		// One writable connection is opened here and reused for all history and offline-record
		// calls.
		database = new DatabaseHelper(context);
		writableDb = database.getWritableDatabase();
	}

	/* Initialise views and layouts of the main, history and location pages */
	private void initViews(Bundle savedInstanceState) {
		// Needs rootView from onCreateView and the context set by initPreferences, which
		// setupViews provides by calling these in order.
		mainPage = rootView.findViewById(R.id.v_clockin_page);

		timeText = (TextView) rootView.findViewById(R.id.tv_clockin_time);
		dateText = (TextView) rootView.findViewById(R.id.tv_clockin_date);
		ampmText = (TextView) rootView.findViewById(R.id.tv_clockin_ampm);

		// The digital font applies only to the time text; date and A.M./P.M. keep the default
		// typeface.
		Typeface digitalFont = Typeface.createFromAsset(context.getAssets(),
				"DS_Digital.ttf");
		timeText.setTypeface(digitalFont);

		// Width is in pixels: a 480-pixel screen gets sizes 65, 16 and 20, a 720-pixel screen 75,
		// 18 and 25.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		Log.d("screen width", String.valueOf(width));

		// Smaller text on narrow screens
		if (width < 500) {
			timeText.setTextSize(65f);
			dateText.setTextSize(16f);
			ampmText.setTextSize(20f);
		} else {
			timeText.setTextSize(75f);
			dateText.setTextSize(18f);
			ampmText.setTextSize(25f);
		}

		// Every listener receives this fragment so it can call back into its fields and methods.
		punchButton = (Button) rootView.findViewById(R.id.btn_clockin_punch);
		punchButton.setOnClickListener(new ClockInButtonListener(ClockInActivity.this));

		historyButton = (Button) rootView.findViewById(R.id.btn_clockin_history);
		historyButton.setOnClickListener(new SearchCloseClickListener(ClockInActivity.this));

		locationButton = (Button) rootView.findViewById(R.id.btn_clockin_location);
		locationButton.setOnClickListener(new PanelShowListener(ClockInActivity.this));

		historyPage = rootView.findViewById(R.id.v_history_page);

		deleteButton = (Button) historyPage.findViewById(R.id.btn_history_delete);
		deleteButton.setOnClickListener(new ClearDataClickListener(ClockInActivity.this));

		historyBackButton = (Button) historyPage.findViewById(R.id.btn_history_back);
		historyBackButton.setOnClickListener(new MainPanelShowListener(ClockInActivity.this));

		userText = (TextView) historyPage.findViewById(R.id.tv_history_user);

		searchView = (SearchView) historyPage.findViewById(R.id.sv_history);
		searchView.setOnCloseListener(new SearchCloseListener(ClockInActivity.this));
		searchView.setOnQueryTextListener(new SearchQueryListener(ClockInActivity.this));

		// The list is filled once here for the current user; filterHistory replaces the adapter
		// when the search text changes.
		HistoryAdapter adapter = new HistoryAdapter(context, loadHistory());
		historyList = (ListView) historyPage.findViewById(R.id.list_history);
		historyList.setAdapter(adapter);

		locationPage = rootView.findViewById(R.id.v_location_page);

		mapView = (MapView) locationPage.findViewById(R.id.map_clockin);
		// MapView needs onCreate with the saved state before getMap; the other lifecycle calls are
		// forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		initMap();

		locationBackButton = (Button) locationPage.findViewById(R.id.btn_location_back);
		locationBackButton
				.setOnClickListener(new ClockInLocationBackListener(ClockInActivity.this));

		// The debug views start hidden, so onRegeocodeSearched's text is not visible unless
		// something shows them.
		debugLayout = (LinearLayout) rootView.findViewById(R.id.v_debug);
		debugText = (TextView) rootView.findViewById(R.id.tvDebug);
		debugLayout.setVisibility(View.GONE);
		debugText.setVisibility(View.GONE);
	}

	/* Initialise main map's view parameters */
	private void initMap() {
		// Set up once for each MapView: a recreated view brings a new MapView, and from then on its
		// map is the one used.
		if (aMap != mapView.getMap()) {
			aMap = mapView.getMap();
			setupMap();
		}
	}

	private void setupMap() {
		// Turns on the map's own location button and location layer, separate from the location
		// proxy requests in startLocation.
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);

		// Registering this fragment as listener routes reverse geocode results to
		// onRegeocodeSearched.
		geocodeSearch = new GeocodeSearch(context);
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	/* Initialisation steps for strings (localisation) */
	private void loadStrings() {
		// Runs after initViews because it sets texts on the buttons and views found there; every
		// text comes from languagePrefs with a resource string as fallback.
		historyButton.setText(languagePrefs.getString("history",
				getResources().getString(R.string.btn_history)));

		locationButton.setText(languagePrefs.getString("map",
				getResources().getString(R.string.btn_location)));

		deleteButton.setText(languagePrefs.getString("delete",
				getResources().getString(R.string.action_delete)));

		historyBackButton.setText(languagePrefs.getString("back",
				getResources().getString(R.string.action_back)));

		locationBackButton.setText(languagePrefs.getString("back",
				getResources().getString(R.string.action_back)));

		searchView.setQueryHint(languagePrefs.getString(
				"history_search",
				getResources().getString(R.string.history_search)));

		// Load strings
		helloText = languagePrefs.getString("hi",
				getResources().getString(R.string.hi));
		historyText = languagePrefs.getString("history",
				getResources().getString(R.string.history));
		noHistoryText = languagePrefs.getString("nohistory",
				getResources().getString(R.string.nohistory));
		nearbyText = languagePrefs.getString("nearby",
				getResources().getString(R.string.nearby));

		// For Arabic the greeting is right-aligned and its parts reversed, with the ID first and
		// the greeting last.
		if (language.equalsIgnoreCase("ar"))
			userText.setGravity(Gravity.RIGHT);
		if (language.equalsIgnoreCase("ar"))
			userText.setText("(" + userId + ": ID) " + fullName + " " + helloText);
		else
			userText.setText(helloText + fullName + " (ID: " + userId + ")");

		sunday = languagePrefs.getString("sun", getResources().getString(R.string.sun));
		monday = languagePrefs.getString("mon", getResources().getString(R.string.mon));
		tuesday = languagePrefs.getString("tue", getResources().getString(R.string.tue));
		wednesday = languagePrefs.getString("wed", getResources().getString(R.string.wed));
		thursday = languagePrefs.getString("thu", getResources().getString(R.string.thu));
		friday = languagePrefs.getString("fri", getResources().getString(R.string.fri));
		saturday = languagePrefs.getString("sat", getResources().getString(R.string.sat));
		january = languagePrefs.getString("jan", getResources().getString(R.string.jan));
		february = languagePrefs.getString("feb", getResources().getString(R.string.feb));
		march = languagePrefs.getString("mar", getResources().getString(R.string.mar));
		april = languagePrefs.getString("apr", getResources().getString(R.string.apr));
		may = languagePrefs.getString("may", getResources().getString(R.string.may));
		june = languagePrefs.getString("jun", getResources().getString(R.string.jun));
		july = languagePrefs.getString("jul", getResources().getString(R.string.jul));
		august = languagePrefs.getString("aug", getResources().getString(R.string.aug));
		september = languagePrefs.getString("sep", getResources().getString(R.string.sep));
		october = languagePrefs.getString("oct", getResources().getString(R.string.oct));
		november = languagePrefs.getString("nov", getResources().getString(R.string.nov));
		december = languagePrefs.getString("dec", getResources().getString(R.string.dec));
		// The day suffix that buildTimestamp and updateClock append after the day number for
		// Chinese languages.
		chineseDayText = languagePrefs.getString("chday", getResources().getString(R.string.chday));

		okText = languagePrefs.getString("ok", getResources().getString(R.string.btn_ok));
		yesText = languagePrefs.getString("yes", getResources().getString(R.string.btn_yes));
		noText = languagePrefs.getString("no", getResources().getString(R.string.btn_no));
		confirmText = languagePrefs.getString("confirm", getResources().getString(R.string.btn_confirm));
		cancelText = languagePrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
		retryButtonText = languagePrefs.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
		ignoreText = languagePrefs.getString("ignore", getResources().getString(R.string.btn_ignore));

		settingText = languagePrefs.getString("setting", getResources().getString(R.string.setting));

		naText = languagePrefs.getString("na", getResources().getString(R.string.na));

		withoutGeoText = languagePrefs.getString("without_geo", getResources().getString(R.string.without_geo));

		successText = languagePrefs.getString("success", getResources().getString(R.string.success));
		lostConnectionText = languagePrefs.getString("lostconnection", getResources().getString(R.string.lostconnection));
		errorTitle = languagePrefs.getString("error", getResources().getString(R.string.error));
		locationServiceTitle = languagePrefs.getString("locationservice", getResources().getString(R.string.locationservice));
		offlineDataTitle = languagePrefs.getString("offlinedata", getResources().getString(R.string.offlinedata));
		selectWorkCodeTitle = languagePrefs.getString("selectworkcode", getResources().getString(R.string.selectworkcode));

		deleteHistoryTitle = languagePrefs.getString("deletehistory", getResources().getString(R.string.deletehistory));

		titleTimeoutText = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
		currentLocationText = languagePrefs.getString("currentlocation", getResources().getString(R.string.currentlocation));
		retryMessage = languagePrefs.getString("tryagain", getResources().getString(R.string.tryagain));
		offlineDataMessage = languagePrefs.getString("offlinedata_text", getResources().getString(R.string.offlinedata_text));
		noWorkCodeError = languagePrefs.getString("noworkcode_error", getResources().getString(R.string.noworkcode_error));
		workCodeEmptyMessage = languagePrefs.getString("workcode_request_empty", getResources().getString(R.string.workcode_request_empty));
		authFailMessage = languagePrefs.getString("authentication_fail", getResources().getString(R.string.authentication_fail));
		locationUnknownError = languagePrefs.getString("location_unknown_error", getResources().getString(R.string.location_unknown_error));
		switchGpsMessage = languagePrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));
		deleteHistoryMessage = languagePrefs.getString("deletehistory_msg", getResources().getString(R.string.deletehistory_msg));
		timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
		improveAccuracyMessage = languagePrefs.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy));
		locationFailMessage = languagePrefs.getString("location_fail", getResources().getString(R.string.location_fail));

		noInternetError = languagePrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
		cantConnectError = languagePrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
		cantFindHostError = languagePrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
		geolocationRequestText = languagePrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
		// The pattern matches a backslash followed by a double quote and replaces the pair with a
		// plain quote, so escaped quotes in stored text display normally.
		geolocationRequestText = geolocationRequestText.replaceAll("\\\\\"", "\"");
		geolocationRequestFailText = languagePrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));
		geolocationNoAllowText = languagePrefs.getString("geolocation_noallow", getResources().getString(R.string.geolocation_noallow));
		geolocationRejectText = languagePrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));
		noLocationMessage = languagePrefs.getString("msgnolocation", getResources().getString(R.string.geolocation_na_msg));
		submitFailText = languagePrefs.getString("submit_fail", getResources().getString(R.string.submit_fail));
		offlineSubmitFailText = languagePrefs.getString("offline_submit_fail", getResources().getString(R.string.offline_submit_fail));
		submitSuccessText = languagePrefs.getString("submit_success", getResources().getString(R.string.submit_success));
		// The pattern matches the two characters backslash and n; the replacement is an escaped
		// newline, so each literal "\n" becomes a real line break. The same conversion is applied
		// to the texts below.
		submitSuccessText = submitSuccessText.replaceAll("\\\\n", "\\\n");
		offlineSubmitSuccessText = languagePrefs.getString("offline_submit_success", getResources().getString(R.string.offline_submit_success));

		dataProcessingText = languagePrefs.getString("data_processing", getResources().getString(R.string.data_processing));
		dataProcessingText = dataProcessingText.replaceAll("\\\\n", "\\\n");
		dataSavingText = languagePrefs.getString("data_saving", getResources().getString(R.string.data_saving));
		dataSavingText = dataSavingText.replaceAll("\\\\n", "\\\n");
		offlineUploadingText = languagePrefs.getString("offline_uploading", getResources().getString(R.string.offline_uploading));
		offlineUploadingText = offlineUploadingText.replaceAll("\\\\n", "\\\n");
	}

    /* Sets up the local clock from the cached server time and starts the timer */
	private void initTime() {
		// Builds the clock and stores the server-device difference; setupViews calls it only while
		// calendar is null.
		calendar = Calendar.getInstance();

		// Re-arms the one-time location prompt in updateClock for this clock.
		firstLaunch = true;

		// Elapsed time in adjustDateTime is counted from this device timestamp.
		startTime = calendar.getTime().getTime();

		// Cached server time values
		cYear = prefs.getString("cYear", "0");
		cMonth = prefs.getString("cMonth", "0");
		cDay = prefs.getString("cDay", "0");
		cHour = prefs.getString("cHour", "0");
		cMinute = prefs.getString("cMinute", "0");
		cSecond = prefs.getString("cSecond", "0");
		serverTimezone = prefs.getString("servertimezone", "0");
		// The timezone is in decimal hours and parsed as a double: "8.00" adds 28800 seconds,
		// "5.50" adds 19800; a server reporting 09:30:00 with servertimezone "0" and timezone
		// "8.00" gives serverOffset 34200 + 28800 = 63000.
		timezone = prefs.getString("timezone", "0.00");

        // Seconds of the day on the server, shifted into the configured timezone
		serverOffset = Integer.parseInt(cHour) * 3600
                + Integer.parseInt(cMinute) * 60
                + Integer.parseInt(cSecond)
                - Integer.parseInt(serverTimezone) * 3600
                + Double.parseDouble(timezone) * 3600;
        // DST_OFFSET is in milliseconds; divided by 1000 it is in seconds like the sum below.
        int utcOffset = -calendar.get(Calendar.DST_OFFSET) / 1000;
        // Device hour, minute and second plus the DST offset and the same configured timezone; a
        // device showing 09:30:05 without DST and timezone "8.00" gives 34205 + 28800 = 63005.
        deviceOffset = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND)
                - utcOffset
                + Double.parseDouble(timezone) * 3600;
        // The difference is truncated to whole seconds: 63000 minus 63005 is stored as "-5".
        int secondDiff = (int) (serverOffset - deviceOffset);
        // commit writes synchronously, so the value is in preferences as soon as this returns.
        prefs.edit().putString("difference", String.valueOf(secondDiff)).commit();

		// A "time" value of "false" means 12-hour display; any other value gives the 24-hour
		// format.
		boolean use12Hour = prefs.getString("time", "false").equalsIgnoreCase("false");
		if (use12Hour)
			timeFormat = "hh:mm:ss";
		else
			timeFormat = "kk:mm:ss";

		// The timer starts only after the offsets are computed, since the clock is built from
		// them.
		startTimer();
	}

	/* Moves the calendar to the cached server time plus the elapsed time, rolling the date over at midnight */
	final void adjustDateTime() {
        // Whole seconds since initTime ran, on the device clock.
        int currentElapsedDiff = Math.round((System.currentTimeMillis() - startTime) / 1000L);
        // Recomputed from the cached values on each call rather than advanced from the last
        // result; serverOffset 63000 after 30000 elapsed seconds gives 93000, which the next-day
        // branch turns into 6600, shown as 01:50:00 on the following date.
        int cachedTimeDiff = (int) (serverOffset + currentElapsedDiff); // Seconds since midnight
        int currentYear = Integer.parseInt(cYear);
        int currentMonth = Integer.parseInt(cMonth);
        int currentDate = Integer.parseInt(cDay);
        // A year divisible by 4 is treated as a leap year for February.
        int yearRemainder = currentYear % 4;
        // Shifts the cached date by at most one day in either direction per call.
        if (cachedTimeDiff >= 86400) {
            // Next day
            cachedTimeDiff = cachedTimeDiff - 86400;
            currentDate++;
            // The case sets the month length; April 30 plus one day becomes date 31, which is over
            // 30, so the result is May 1.
            switch (currentMonth) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                    if (currentDate > 31) {
                        currentMonth++;
                        currentDate = 1;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    if (currentDate > 30) {
                        currentMonth++;
                        currentDate = 1;
                    }
                    break;
                case 2 :
                    if (yearRemainder == 0 && currentDate > 29) {
                        currentDate = 1;
                        currentMonth++;
                    }
                    if (yearRemainder != 0 && currentDate > 28) {
                        currentDate = 1;
                        currentMonth++;
                    }
                    break;
                default : break;
		    }
            // December is not in the switch above, so its day 32 is caught here and becomes
            // January 1 of the next year.
            if (currentMonth == 12 && currentDate > 31) {
                currentYear++;
                currentMonth = 1;
                currentDate = 1;
            }
        } else if (cachedTimeDiff < 0) {
            // Previous day
            cachedTimeDiff = cachedTimeDiff + 86400;
            currentDate--;
            // The case gives the length of the previous month: March 1 minus one day becomes
            // February 28, or 29 when the year is divisible by 4.
            switch (currentMonth) {
                case 1:
                    if (currentDate == 0) {
                        currentYear = currentYear - 1;
                        currentMonth = 12;
                        currentDate = 31;
                    }
                    break;
                case 2:
                case 4:
                case 6:
                case 8:
                case 9:
                case 11: {
                    if (currentDate == 0) {
                        currentMonth--;
                        currentDate = 31;
                    }
                    break;
                }
                case 5:
                case 7:
                case 10:
                case 12:
                    if (currentDate == 0) {
                        currentMonth--;
                        currentDate = 30;
                    }
                    break;
                case 3: {
                    if (currentDate == 0) {
                        // Last day of February
                        currentMonth--;
                        if (yearRemainder == 0) {
                            currentDate = 29;
                        } else {
                            currentDate = 28;
                        }
                    }
                    break;
                }
                default : break;
		    }
        }

        // Splits the seconds of the day: 45296 gives 12 hours, 34 minutes and 56 seconds.
        int cachedHour = (int) Math.floor(cachedTimeDiff / 3600);
        int cachedMinute = (int) Math.floor((cachedTimeDiff % 3600) / 60);
        int cachedSecond = (int) Math.ceil((cachedTimeDiff % 3600) % 60);
        // Calendar months start at zero, hence currentMonth - 1.
        calendar.set(currentYear, currentMonth - 1, currentDate, cachedHour, cachedMinute, cachedSecond);

        // An hour of 12 or later counts as P.M.
        boolean isPm = Integer.parseInt(String.valueOf(DateFormat.format("k", calendar))) >= 12;
        if (isPm) {
            ampmText.setText("P.M.");
        } else {
            ampmText.setText("A.M.");
        }
    }

	/* Checks the device's location setting and asks to turn it on or improve accuracy, else starts locating */
	final void checkLocationSettings() {
		// On KitKat and later the setting is read as LOCATION_MODE; earlier versions read the list
		// of allowed providers.
		boolean highAccuracy = false;
		boolean locationOn = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int mode;

			try {
				// A missing setting counts as location off.
				mode = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				mode = Settings.Secure.LOCATION_MODE_OFF;
			}

			// Any mode other than off or high accuracy, such as sensors only or battery saving,
			// counts as on but not high accuracy.
			switch (mode) {
			case Settings.Secure.LOCATION_MODE_OFF:
				locationOn = false;
				break;
			case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
				locationOn = true;
				highAccuracy = true;
				break;
			default:
				locationOn = true;
				break;
			}
		} else {
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			if (!TextUtils.isEmpty(locationProviders)) {
				// The list names the providers that are on, in any order: network and GPS together
				// count as high accuracy. Any other non-empty list counts as on but not high accuracy.
				if (locationProviders.contains("network") && locationProviders.contains("gps")) {
					locationOn = true;
					highAccuracy = true;
				} else {
					locationOn = true;
				}
			}
		}

		// Three outcomes: off asks to open the settings, on without high accuracy asks once to
		// improve accuracy, high accuracy starts locating at once.
		if (!locationOn) {
			new AlertDialog.Builder(getActivity())
					.setTitle(locationServiceTitle)
					.setMessage(switchGpsMessage)
					.setPositiveButton(yesText, new LocationSettingsListener(ClockInActivity.this))
					.setNegativeButton(noText, new ClockInNetworkStartListener(ClockInActivity.this))
					.show();
        } else if (!highAccuracy) {
			// Once settingsPromptShown is set by the return from settings, the accuracy dialog is
			// skipped and locating starts in LBS mode.
			if (!settingsPromptShown) {
				new AlertDialog.Builder(getActivity())
						.setTitle(locationServiceTitle)
						.setMessage(improveAccuracyMessage)
						.setPositiveButton(settingText, new LocationSettingsAlertListener(ClockInActivity.this))
						.setNegativeButton(ignoreText, new ClockInGpsStartListener(ClockInActivity.this))
						.show();
			} else {
				startLocation(LBS_MODE);
			}
		} else {
			startLocation(LBS_MODE);
		}
	}

	/* Clears the stored current coordinates */
	final void resetCurrentLocation() {
		// Overwrites the stored coordinates with "0.0000" and commits synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("current_lat", "0.0000");
		editor.putString("current_lng", "0.0000");
		editor.commit();
	}

    /* Start to find current location */
    void startLocation(int mode) {
		// Only one request runs at a time: a call while the proxy exists does nothing, and
		// stopLocation clears the proxy so the next call can start again.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);

			switch (mode) {
			case NETWORK_MODE:
				// Network mode turns the proxy's GPS off and GPS mode turns it on; LBS mode leaves
				// that setting as it is.
				locationManager.setGpsEnable(false);
				// Updates are requested at 2000 milliseconds and 10 meters, with this fragment
				// receiving them in onLocationChanged.
				locationManager.requestLocationData("network",
						2000, 10, this);
				break;
			case GPS_MODE:
				locationManager.setGpsEnable(true);
				locationManager.requestLocationData("gps",
						2000, 10, this);
				break;
			case LBS_MODE:
				locationManager.requestLocationData("lbs", 2000,
						10, this);
				break;
			}

			// Gives up after 10 seconds, see run()
			timeoutHandler.postDelayed(this, 10000);
		}
	}

    /* Moves the map to the location and shows a marker with the address */
	private void showMarker(LatLng latLng, String locationText) {
		// Zoom level 16 around the fix, animated rather than jumped to.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 16);
		aMap.animateCamera(update);
		// Each call adds a new red marker titled with the current-location text and the address as
		// snippet; markers from earlier calls are not removed here.
		Marker mMarker = aMap.addMarker(new MarkerOptions().position(latLng)
				.title(currentLocationText)
				.snippet(locationText)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		if (mMarker != null) {
			mMarker.showInfoWindow();
		}
	}

    /* Displays the WorkCode selection dialog */
    void showWorkCodeDialog(String[] workCodes) {
        // The dialog lists the given work code names; its listeners receive this fragment to read
        // the chosen position.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Item 0 is preselected, so the kept choice starts there too.
        selectedWorkCodeIndex = 0;
        dialog.setSingleChoiceItems(workCodes, 0, new WorkCodeSelectListener(ClockInActivity.this));
        dialog.setTitle(selectWorkCodeTitle);
        dialog.setPositiveButton(confirmText, new WorkCodeConfirmListener(ClockInActivity.this));
        // A null listener means Cancel only closes the dialog.
        dialog.setNegativeButton(cancelText, null);
        dialog.show();
    }

	/* Asks to upload offline records if there are any */
    private void promptOfflineUpload() {
		// Records are read each time, so the dialog only appears when the offline table holds at
		// least one entry.
		offlineRecords = database.getOfflineRecords(writableDb);

		if (offlineRecords.length > 0) {
			new AlertDialog.Builder(getActivity())
					.setTitle(offlineDataTitle)
					.setMessage(offlineDataMessage)
					.setPositiveButton(yesText, new SyncStartListener(ClockInActivity.this))
					.setNegativeButton(noText, null)
					.show();
		}
	}

	/* Check for Internet connection */
	final boolean isNetworkAvailable() {
		// Reports a network only when there is an active one and it is connected; no active
		// network gives false.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isConnected();
	}

	/* Loads the clock-in history of the current user */
	private ArrayList loadHistory() {
		// Returns every history row stored for the user id read from preferences.
		return database.getHistory(writableDb, userId);
	}

    /* Sends the login credentials through the encryption page in the WebView */
    final void loadLoginPage() {
        // Only two pipe-separated fields, username and password, go to this page client.
        String auth = username + "|" + password;

        webView.setWebChromeClient(new WebChromeClient());
        // Same pages as submitClockIn but with a different client, which receives the credentials
        // instead of a clock-in record.
        webView.setWebViewClient(new WorkCodePageClient(ClockInActivity.this, auth));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            // The fragment makes the same page load again
            webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        else
            webView.loadUrl("file:///android_asset/www/enc.html");
	}

    /* Sends a GET request and returns the response text, "timeout" or "wronghost" */
    public String fetchUrl(String url) {

        // Stays empty when the response entity has no content stream.
        String responseText = "";

        try {
            HttpGet httpGet = new HttpGet(url);
            HttpParams httpParameters = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established
            int timeoutConnection = 20000;
            // Connection setup and each wait for data are limited to 20 seconds apiece.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient client = new DefaultHttpClient(httpParameters);

            // execute blocks until the response arrives or a timeout fires, so this must not run
            // on the main thread, where Android rejects network access.
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();

            if (inputStream != null) {
                responseText = readStream(inputStream);
            }
        } catch (ConnectTimeoutException e) {
            Log.d("ConnectTimeoutException", e.getMessage());
            responseText = "timeout";
        } catch (ConnectException e) {
            Log.d("ConnectException", e.getMessage());
            responseText = "timeout";
        } catch (Exception e) {
            if (e.getMessage() == null) {
                responseText = "timeout";
            } else {
                e.printStackTrace();
                responseText = "wronghost";
            }
        }

        return responseText;
    }

    /* Updates the date and A.M./P.M. texts; on first launch starts the location check */
    public void updateClock() {
        // Shows the date and A.M./P.M. only; the time text itself is not set here.
        Date date = new Date();
        date.setTime(calendar.getTimeInMillis());

        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.US);
        String hour = String.valueOf(DateFormat.format("k", calendar));
        // The English day name from "EEEE" is mapped to its localized name, like the month below.
        String day = localizeDayOrMonth(String.valueOf(format.format(date)));
        String date_ = String.valueOf(DateFormat.format("dd", calendar));

        String language = prefs.getString("language", "chs");
        if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {
            date_ = date_ + chineseDayText;
        }

        SimpleDateFormat format1 = new SimpleDateFormat("MMMM", Locale.US);
        String month = localizeDayOrMonth(String.valueOf(format1.format(date)));

        String year = String.valueOf(DateFormat.format("yyyy", calendar));

        // Same three orders as buildTimestamp, but with the day name in front and no time: "1"
        // gives day name, date, month, year.
        String dateFormat = prefs.getString("date", "0");
        if (dateFormat.equalsIgnoreCase("0")) {
            dateText.setText(day + ", " + month + " " + date_ + ", " + year);
        } else if (dateFormat.equalsIgnoreCase("1")) {
            dateText.setText(day + ", " + date_ + " " + month + ", " + year);
        } else {
            dateText.setText(day + ", " + year + " " + month + ", " + date_);
        }

        Log.d("today", day + ", " + month + " " + date_ + ", " + year);

        // A "time" value of "true" means 24-hour display, so the A.M./P.M. label is hidden but
        // still updated below.
        if (prefs.getString("time", "false").equalsIgnoreCase("true")) {
            ampmText.setVisibility(View.INVISIBLE);
        } else {
            ampmText.setVisibility(View.VISIBLE);
        }

        boolean isPm = Integer.parseInt(hour) >= 12;
        if (isPm) {
            ampmText.setText("P.M.");
        } else {
            ampmText.setText("A.M.");
        }

        boolean use12Hour = prefs.getString("time", "false").equalsIgnoreCase("false");
        if (use12Hour) {
            timeFormat = "hh:mm:ss";
        } else {
            timeFormat = "kk:mm:ss";
        }

        dateText.invalidate();
        ampmText.invalidate();
        Log.d("tvDate - " + dateText.getText().toString(), "tvTime - " + timeText.getText().toString());

        // firstLaunch is cleared before any dialog opens, so later calls from refreshDisplay or
        // setupViews do not start the location flow again.
        if (firstLaunch) {
            firstLaunch = false;

            // A "location" value of "false" goes straight to the settings check; any other value
            // first asks with the geolocation request text.
            if (prefs.getString("location", "false").equalsIgnoreCase("false")) {
                checkLocationSettings();
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(locationServiceTitle)
                        .setMessage(geolocationRequestText)
                        .setPositiveButton(yesText, new ClockInRetryListener(ClockInActivity.this))
                        .setNegativeButton(noText, new ResetDialogListener(ClockInActivity.this))
                        .show();
            }
        }
    }


    /* Builds the page: preferences, views, strings, clock */
	public void setupViews(Bundle savedInstanceState) {
        // The order matters: initViews needs the context from initPreferences, loadStrings sets
        // texts on views found by initViews, and updateClock needs the month names and the
        // calendar set up before it.
        initPreferences();
        initViews(savedInstanceState);
        loadStrings();

        // After the view is recreated, the existing calendar and timer keep running and only the
        // new views are filled.
        if (calendar == null) // Keeps the running clock
            initTime();

        updateClock();
	}

    /* Reverse geocoding - looks up the address of the current coordinates */
    public void reverseGeocode() {
		// currentLatLng must not be null; onLocationChanged sets it just before calling this.
		LatLonPoint latLonPoint = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);
		// Search within 200 meters
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		// Asynchronously call regeocoding interface
		geocodeSearch.getFromLocationAsyn(query);
	}

	/* Stops and releases the location requests */
    public void stopLocation() {
		// Safe to call with no request running; the check below then skips the proxy calls.
		Log.e("gg.com", "deactivate");

		if (locationManager != null) {
			// 不需要使用时移除定位请求
			locationManager.removeUpdates(this);
			// Updates are removed before the proxy is destroyed so no further fixes reach this
			// fragment.
			locationManager.destroy();
		}

		// Clearing the field lets the next startLocation create a fresh proxy.
		locationManager = null;
	}

    /* Starts the timer method */
    public void startTimer() {
		// The handler binds to the calling thread, the main thread when reached through
		// onCreateView; the tick runs once immediately and onDestroy removes timerTask from this
		// handler.
		timerHandler = new Handler();
		timerTask = new ClockTickRunnable(ClockInActivity.this);
		timerTask.run();
	}

	// Closes the history or location page back to the main page; only from the main page does Back
	// finish the host activity.
	public void handleBack() {
		if (historyPage.getVisibility() == View.VISIBLE) {
			historyPage.setVisibility(View.GONE);
			mainPage.setVisibility(View.VISIBLE);
        } else if (locationPage.getVisibility() == View.VISIBLE) {
			locationPage.setVisibility(View.GONE);
			mainPage.setVisibility(View.VISIBLE);
        } else {
			((MainPagerActivity) getActivity()).finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the return from the location settings; other codes are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

        case 0:
            // Back from the location settings
            settingsPromptShown = true;
            // Checks again after returning; with settingsPromptShown now true, a not-high-accuracy
            // result starts locating without asking again.
            checkLocationSettings();
            break;

        default:
            break;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching it to the container, and setupViews fills it
		// before it is returned.
		rootView = inflater.inflate(R.layout.fragment_clockin, container, false);
        setupViews(savedInstanceState);
        return rootView;
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
        // The map is destroyed, location requests stopped and the clock tick removed, so nothing
        // keeps calling into this fragment afterwards.
        mapView.onDestroy();
        stopLocation();
        timerHandler.removeCallbacks(timerTask);

		// A service is only stopped when serviceIntent was set.
		if (serviceIntent != null)
            getActivity().stopService(serviceIntent);
	}

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	/* Receives the location from the location manager proxy */
	@Override
	public void onLocationChanged(AMapLocation amap) {
        // A null location is ignored and the request keeps running.
        if (amap != null) {
            lastLocation = amap;
            // Requests stop after the first fix, so each startLocation yields at most one
            // location, and run() then finds lastLocation set.
            stopLocation();
            // The offline-upload prompt follows every fix, even when it happens again later.
            promptOfflineUpload();
            // The coordinates are stored before reverseGeocode, which reads them.
            currentLatLng = new LatLng(amap.getLatitude(), amap.getLongitude());

            reverseGeocode();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Requests are stopped while paused; onResume only resumes the map, so locating starts
		// again only through a later startLocation call.
		mapView.onPause();
		stopLocation();
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// rCode 0 means success
		if (rCode == 0) {
			// Every part of the result must be present before the address is used; otherwise only
			// the debug text changes.
			if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
					&& regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
				// Only Chinese languages update address; for other languages it keeps its previous
				// value, so the marker and the next submission use that.
				if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {
					address = nearbyText + regeocodeResult.getRegeocodeAddress().getFormatAddress();
				}
				showMarker(currentLatLng, address);

                String gaodeLatitude = String.valueOf(currentLatLng.latitude);
                String gaodeLongitude = String.valueOf(currentLatLng.longitude);
                String provider = lastLocation.getProvider();
                long offset = lastLocation.getTime();
                String datetime = formatDateTime(offset);
                String desc = "";
                // Extras may be null, in which case desc stays empty.
                Bundle bundle = lastLocation.getExtras();
                if(bundle!=null) {
                    String citycode = bundle.getString("citycode");
                    desc = bundle.getString("desc");
                }

                // Multi-line summary of the fix and the reverse geocode result, written to the log
                // and the debug text.
                String result = "";
                result += "WGS-84(gps): " + currentLatLng.longitude + "," + currentLatLng.latitude + "\n";
                result += "GCJ-02(GaoDe): " + gaodeLongitude + "," + gaodeLatitude + "\n";
                result += "provider:" + provider + "\n";
                result += "datetime:" + datetime + "\n";
                result += "location description:" + desc + "\n";
                result += "province:" + lastLocation.getProvince() + "\n";
                result += "city:" + lastLocation.getCity() + "\n";
                result += "district:" + lastLocation.getDistrict() + "\n";
                result += "Regeo address:" + address + "\n";
                result += "province:" + regeocodeResult.getRegeocodeAddress().getProvince() + "\n";
                result += "city:" + regeocodeResult.getRegeocodeAddress().getCity() + "\n";
                result += "district:" + regeocodeResult.getRegeocodeAddress().getDistrict();
                Log.d("current address", result);
                debugText.setText(result);
            } else {
                debugText.setText("Null - no result");
            }
        } else if (rCode == 27) {
            debugText.setText("Error - bad network connection");
        } else if (rCode == 32) {
            debugText.setText("Error - wrong key");
        } else {
            debugText.setText("Error - other");
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the map is resumed here; location requests are not restarted.
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The map saves its state into the same bundle that initViews later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/* Stops locating if no location has been received within 10 seconds */
    @Override
    public void run() {
		// Stops the request only when no fix has arrived since lastLocation was first set; after a
		// fix it does nothing.
		if (lastLocation == null) {
			Log.e("gg.com", "stop");
			// The toast text is fixed English, not taken from languagePrefs like the other
			// messages.
			Toast.makeText(context, "Failed to get location within 10 seconds. Stop the location request.", Toast.LENGTH_SHORT).show();
			stopLocation();
		}
	}
}
