/*
 * Runs a clock-in screen. It shows a clock built from server time saved in preferences, gets one
 * location fix, reverse-geocodes it and, when a submission is pending, sends a pipe-separated
 * clock-in record through a local HTML page loaded in a hidden WebView. onCreateView calls setup,
 * which must run initPrefs, bindViews, applyStrings, initTime and updateDateLabels in that order,
 * because each step reads fields set by the one before. calendar is the displayed time, latLng and
 * locationText hold the latest fix, and needSubmit links the geocode callback to submission.
 * Records also go to SQLite for the searchable history page.
 */
package com.wellenia.dianjiangtai.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wellenia.dianjiangtai.MainActivity;
import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.object.ClockInRecord;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.PageListener;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MobileClockInFragment extends Fragment implements AMapLocationListener, OnGeocodeSearchListener, PageListener, Runnable {

	// Application context set in initPrefs; preferences, system services, the WebView, the
	// typeface and the database helper all use it.
	public Context context;
	
	public LocationHelper locationHelper;
    
	// Wall-clock millis taken in initTime; updateClock measures elapsed time from here, so the
	// clock advances from the server reading rather than from device time.
	private long startMillis;
	// Saved server time of day in seconds, moved from the server timezone into the clock-in
	// timezone; it can fall below 0 or reach 86400 or more, which updateClock turns into a day
	// change.
	private double baseSeconds;
	// Device time of day in the same clock-in timezone; only used to compute the "difference"
	// preference.
	private double currentSeconds;
	// These six saved date and time parts default to "0" and are read with Integer.parseInt, so
	// each stored value must be a plain integer string.
	private String savedYear;
	private String savedMonth;
	private String savedDay;
	private String savedHour;
	private String savedMinute;
	private String savedSecond;
	// Whole hours only: Integer.parseInt throws on a value such as "5.5", while the clock-in
	// timezone below is read as a double.
	private String serverTimezone;
	// Clock-in timezone
	private String timezone;
	// The displayed time: updateClock sets every field on each tick, and updateDateLabels and
	// buildDateTime read it.
	Calendar calendar;
	
	public NotifyHelper notifyHelper;
	
	private final int gpsMode = 1;
	private final int networkMode = 2;
	private final int lbsMode = 3;
	// Only lbsMode is assigned to locationType in this file, so startLocationRequest takes the
	// "lbs" branch unless another class changes the field.
	int locationType = lbsMode;

	// Set only in onLocationChanged; run() reads it to tell whether the timeout passed without any
	// fix.
	private AMapLocation lastLocation;

	public SyncManager syncManager;
	
	public View rootView;
	
	View clockPage;
	View historyPage;
	
	TextView timeText;
	private TextView ampmText;
	private TextView dateText;
	private TextView userText;
    
	private ImageView punchImage;
    private Button historyButton;
	Button locationButton;
	private Button deleteButton;
    private Button backButton;
    
    private WebView webView;
    
    // Exposed to page scripts under the name "JSInterface" in initPrefs.
    WebBridge jsBridge;
	
	// Posts this fragment as the 10-second location timeout.
	private Handler delayHandler = new Handler();
	
	Vibrator vibrator;
	MediaPlayer beepPlayer;
	SharedPreferences prefs;
	SharedPreferences langPrefs;
	private Intent serviceIntent;
	
	// Raw list whose entries logClockIn casts to WorkCode and reads by the selected position.
	List workCodes;
	private String password;
	private String username;
	String userId;
	private String fullName;
	private String mobileId;
	String serverUrl;
	String serverService;
	private String locationText = "";
	private String greetingText;

	private String amText;
	private String pmText;
	private String sunLabel;
	private String monLabel;
	private String tueLabel;
	private String wedLabel;
	private String thuLabel;
	private String friLabel;
	private String satLabel;
	private String janLabel;
	private String febLabel;
	private String marLabel;
	private String aprLabel;
	private String mayLabel;
	private String junLabel;
	private String julLabel;
	private String augLabel;
	private String sepLabel;
	private String octLabel;
	private String novLabel;
	private String decLabel;
	private String chDayText;
	private String language;
	
	// True after initTime, so only the first updateDateLabels call after it starts the location
	// flow.
	private boolean needsInit = true;
	private boolean checkedSettings = false;
	// Set when request code 0 returns in onActivityResult; it lets checkLocation skip the accuracy
	// dialog and request a location straight away.
	private boolean returnedFromSettings = false;
	boolean isClockingIn = false;
	// One-shot flag: the next successful reverse geocode submits a clock-in and clears it; it is
	// cleared again at each initialization.
	boolean needSubmit = false;
	
	private GeocodeSearch geocodeSearch;
	
	String okText;
	String yesText;
	String noText;
	String tryAgainText;
	private String settingText;
	private String ignoreText;
	private String confirmText;
	private String cancelText;
	private String naText;
	
	String locationServiceTitle;
	private String offlineDataTitle;
	private String selectWorkCodeTitle;

	String successText;
	private String lostConnectionText;
	String errorTitle;
	String titleTimeoutText;
	private String currentLocationText;
	private String tryAgainMsg;
	
	private String offlineDataText;
	private String noWorkCodeError;
	String workCodeRequestEmpty;
	private String authenticationFail;
	private String locationUnknownError;
	private String switchGpsText;
	String msgTimeout;
	private String msgNoLocation;
	String connNoInternetError;
	String connCantConnectError;
	String connCantFindHostError;
	private String geolocationRequest;
	private String geolocationRequestFail;
	private String geolocationNoAllow;
	String geolocationReject;
	
	String deleteHistoryTitle;
	String deleteHistoryMsg;
	private String improveAccuracyText;
	private String locationFailText;
	String withoutGeoText;
	
	private String submitFail;
	String offlineSubmitFail;
	String submitSuccessText;
	String offlineSubmitSuccess;
	String dataProcessing;
	private String dataSaving;
	String offlineUploading;
	
	SearchView searchView;
	ListView historyList;
	
	DatabaseHelper dbHelper;
	SQLiteDatabase db;
	
	// Filled only by buildDateTime(false); buildDateTime(true) returns it, so it stays null until
	// a false call has run.
	private String cachedDateText;
	
	private AMap aMap;
	// Coordinates of the last fix, null until one arrives; logClockIn and onSubmitFailed switch
	// their output on that null.
	LatLng latLng;

	private LocationManagerProxy locationManager;
	
	private String historyTitle;
	
	private String noHistoryText;
	private String nearbyText;
	
	String timeFormat;
	
	Runnable timerRunnable;
	Handler timerHandler;
	
	int retryCount = 0;
	int sectionIndex;
	int punchCount = 0;
	
	// Filled by checkOfflineData when the upload dialog is shown.
	String[] pendingUserIds;
	
	ProgressDialog progressDialog;
	ProgressDialog uploadDialog;
	
	Handler uiHandler = new Handler();

	public MobileClockInFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view has to be inflated before setup, because bindViews looks up every widget under
		// rootView.
		rootView = inflater.inflate(R.layout.fragment_clockin, container, false);
		
		setup(savedInstanceState);
		
		return rootView;
	}
	
	// Order matters: initPrefs sets context, prefs and language, bindViews needs context for the
	// font asset, applyStrings writes into the bound views, initTime creates calendar, and
	// updateDateLabels reads both labels and calendar.
	public void setup(Bundle savedInstanceState) {
		
		initPrefs();
		
		bindViews(savedInstanceState);
		
		applyStrings();
		
		initTime();
		
		updateDateLabels();
	}
	
	private void initPrefs() {
		
		// The host activity is cast to MainActivity, so this fragment only works inside that
		// activity.
		context = getActivity().getApplicationContext();

		((MainActivity) getActivity()).registerFragment("mobileclockin", getTag());
		
		prefs = context.getSharedPreferences("DianJiangTai",
                MainActivity.MODE_PRIVATE);
		langPrefs = context.getSharedPreferences("DianJiangTai_Language",
                MainActivity.MODE_PRIVATE);
		
		beepPlayer = MediaPlayer.create(context, R.raw.beep);
		
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		// A "server" value of "0" selects the cloud server; any other value joins ip and port, for
		// example ip "host" and port "80" give "host:80". When ip or port is unset, it falls back
		// to the same resource string used for serverService.
		String cloudServiceType = prefs.getString("server", "0");
		String cloudServer = prefs.getString("CloudServer",
			       getResources().getString(R.string.cloudserver));
		
		serverService = prefs.getString("ServerService", 
				getResources().getString(R.string.serverservice));
		
		String serverIp = prefs.getString("ip",
			       getResources().getString(R.string.serverservice));
		
		String serverPort = prefs.getString("port",
			       getResources().getString(R.string.serverservice));
		
		if (cloudServiceType.equalsIgnoreCase("0")) {
			serverUrl = cloudServer;
		}else {
			serverUrl = serverIp + ":" + serverPort;
		}
		
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		mobileId = prefs.getString("mobileid", "");
		userId = prefs.getString("userid", "");
		fullName = prefs.getString("fullname", "");
		// Defaults to "chs"; elsewhere "chs" and "cht" add the day suffix and the nearby prefix,
		// and "ar" reverses the greeting.
		language = prefs.getString("language", "chs");
		
		// Created in code rather than taken from the layout; it only runs the local encoding pages
		// that logClockIn and submitLogin load.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		
		// From API 16 the asset pages may read other file URLs, which the local pages loaded later
		// rely on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		    webView.getSettings().setAllowFileAccessFromFileURLs(true);
	    }
		
		jsBridge = new WebBridge(this);
		webView.addJavascriptInterface(jsBridge, "JSInterface");
		
		dbHelper = new DatabaseHelper(context);
		// One writable handle is opened here and reused for every save, search and history query
		// in the fragment.
		db = dbHelper.getWritableDatabase();
		
		initMap();
	}
	
	private void initTime() {
		
		// Creates the calendar that updateClock later overwrites field by field.
		calendar = Calendar.getInstance();

		needsInit = true;
		
		startMillis = calendar.getTime().getTime();
		savedYear = prefs.getString("cYear", "0");
	    savedMonth = prefs.getString("cMonth", "0");
	    savedDay = prefs.getString("cDay", "0");

        savedHour = prefs.getString("cHour", "0");
	    savedMinute = prefs.getString("cMinute", "0");
	    savedSecond = prefs.getString("cSecond", "0");
	    
	    serverTimezone = prefs.getString("servertimezone", "0");

	    timezone = prefs.getString("timezone", "0.00");
	    
	    // Example: saved time 10:00:00, server timezone "8", clock-in timezone "7.5" gives 36000 −
	    // 28800 + 27000 = 34200 seconds, which is 09:30:00 in the clock-in zone.
	    baseSeconds = (Integer.parseInt(savedHour) * 3600) + (Integer.parseInt(savedMinute) * 60) +
    			Integer.parseInt(savedSecond) - (Integer.parseInt(serverTimezone) * 3600) + 
    			(Double.parseDouble(timezone) * 3600);

		// DST_OFFSET is in milliseconds, so dividing by 1000 gives the seconds used here; with
		// no daylight saving this is 0 and currentSeconds is plain local time of day plus the
		// clock-in offset.
		int timezoneOffset = -(calendar.get(Calendar.DST_OFFSET)/1000);
		
		// Because timezoneOffset is the negated DST offset, subtracting it adds DST seconds.
		// Example: local 09:00:00 with no DST and timezone 7.5 gives 32400 + 27000 = 59400.
		currentSeconds = (calendar.get(Calendar.HOUR_OF_DAY) * 3600) + 
    			(calendar.get(Calendar.MINUTE) * 60) + calendar.get(Calendar.SECOND) - 
    			timezoneOffset + (Double.parseDouble(timezone) * 3600);
		
		// Truncated to an int and stored as a string; with the two examples above, 34200 − 59400
		// stores "-25200". commit writes synchronously.
		int differentSeconds = (int) (baseSeconds - currentSeconds);
		prefs.edit().putString("difference", String.valueOf(differentSeconds)).commit();
		
		// A "time" preference of "false" (the default) selects the 12-hour "hh" pattern; anything
		// else selects "kk".
		if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
			timeFormat = "hh:mm:ss";
    	}else {
    		timeFormat = "kk:mm:ss";
    	}

		// Runs the first tick at once, so the clock has a value before updateDateLabels reads
		// calendar.
		startTimer();
	}
	 
	private void bindViews(Bundle savedInstanceState) {

		clockPage = rootView.findViewById(R.id.v_clockin_page);
		
		punchImage = (ImageView) rootView.findViewById(R.id.punch_image);
		
		timeText = (TextView) rootView.findViewById(R.id.tv_clockin_time);
		dateText = (TextView) rootView.findViewById(R.id.tv_clockin_date);
		ampmText = (TextView) rootView.findViewById(R.id.tv_clockin_ampm);
		
		Typeface face= Typeface.createFromAsset(context.getAssets(), "DS_Digital.ttf");
	    timeText.setTypeface(face);
	    ampmText.setTypeface(face);
	    
	    Display display = getActivity().getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int w = size.x;
	    Log.d("screen width", String.valueOf(w));
	    
	    // Width is in pixels. Example: a 480-pixel display gets 65, 14 and 30, while a 720-pixel
	    // one gets 75, 16 and 40.
	    if (w < 500) {
	    	timeText.setTextSize(65);
		    dateText.setTextSize(14);
		    ampmText.setTextSize(30);
	    }else {
	    	timeText.setTextSize(75);
		    dateText.setTextSize(16);
		    ampmText.setTextSize(40);
	    }

		// Each listener is given the fragment, so clicks act on its shared fields.
		punchImage.setOnClickListener(new PunchClickListener(this));

		historyButton = (Button) rootView.findViewById(R.id.btn_clockin_history);
	    	    
	    historyButton.setOnClickListener(new HistoryClickListener(this));
	    
	    locationButton = (Button) rootView.findViewById(R.id.btn_clockin_location);
	    
	    locationButton.setOnClickListener(new LocationClickListener(this));
		
		historyPage = rootView.findViewById(R.id.v_history_page);

		deleteButton = (Button) historyPage.findViewById(R.id.btn_history_delete);
		
	    deleteButton.setOnClickListener(new DeleteClickListener(this));
	   	
		backButton = (Button) historyPage.findViewById(R.id.btn_history_back);
		
	    backButton.setOnClickListener(new HistoryBackListener(this));
	    
	    userText = (TextView) historyPage.findViewById(R.id.tv_history_user);
	    
	    searchView = (SearchView) historyPage.findViewById(R.id.sv_history);
	    searchView.setOnCloseListener(new SearchCloseListener(this));
	    searchView.setOnQueryTextListener(new SearchQueryListener(this));

	    // getHistory needs db and userId, which initPrefs has already set.
	    HistoryAdapter adapter = new HistoryAdapter(context, getHistory());
    	
    	historyList = (ListView) historyPage.findViewById(R.id.list_history);
    	historyList.setAdapter(adapter);
	}
	
	private void applyStrings() {

		// Each text is the langPrefs value under its key, with the bundled resource as fallback,
		// so stored translations override the built-in ones.
		historyButton.setText(langPrefs.getString("history",
			getResources().getString(R.string.btn_history)));
		locationButton.setText(langPrefs.getString("map",
			getResources().getString(R.string.btn_location)));
		deleteButton.setText(langPrefs.getString("delete",
			getResources().getString(R.string.action_delete)));
		backButton.setText(langPrefs.getString("back",
			getResources().getString(R.string.action_back)));
		
		searchView.setQueryHint(langPrefs.getString("history_search",
			getResources().getString(R.string.history_search)));
		
		greetingText = langPrefs.getString("hi", getResources().getString(R.string.hi));
		historyTitle = langPrefs.getString("history", getResources().getString(R.string.history));
		noHistoryText = langPrefs.getString("nohistory", getResources().getString(R.string.nohistory));
		nearbyText = langPrefs.getString("nearby", getResources().getString(R.string.nearby));
		
		// For Arabic the parts are reversed and right-aligned. Example: greeting "Hi ", name "A",
		// id "7" gives "Hi A (ID: 7)" normally and "(7: ID) A Hi " for "ar".
		if (language.equalsIgnoreCase("ar")) {
			userText.setGravity(Gravity.RIGHT);
			userText.setText("(" + userId + ": ID) " + 
					fullName + " " + greetingText);
		}else {
			userText.setText(greetingText + fullName + " (ID: " + userId + ")"); 
		}
		
		sunLabel = langPrefs.getString("sun", getResources().getString(R.string.sun));
		monLabel = langPrefs.getString("mon", getResources().getString(R.string.mon));
		tueLabel = langPrefs.getString("tue", getResources().getString(R.string.tue));
		wedLabel = langPrefs.getString("wed", getResources().getString(R.string.wed));
		thuLabel = langPrefs.getString("thu", getResources().getString(R.string.thu));
		friLabel = langPrefs.getString("fri", getResources().getString(R.string.fri));
		satLabel = langPrefs.getString("sat", getResources().getString(R.string.sat));
		janLabel = langPrefs.getString("jan", getResources().getString(R.string.jan));
		febLabel = langPrefs.getString("feb", getResources().getString(R.string.feb));
		marLabel = langPrefs.getString("mar", getResources().getString(R.string.mar));
		aprLabel = langPrefs.getString("apr", getResources().getString(R.string.apr));
		mayLabel = langPrefs.getString("may", getResources().getString(R.string.may));
		junLabel = langPrefs.getString("jun", getResources().getString(R.string.jun));
		julLabel = langPrefs.getString("jul", getResources().getString(R.string.jul));
		augLabel = langPrefs.getString("aug", getResources().getString(R.string.aug));
		sepLabel = langPrefs.getString("sep", getResources().getString(R.string.sep));
		octLabel = langPrefs.getString("oct", getResources().getString(R.string.oct));
		novLabel = langPrefs.getString("nov", getResources().getString(R.string.nov));
		decLabel = langPrefs.getString("dec", getResources().getString(R.string.dec));
		chDayText = langPrefs.getString("chday", getResources().getString(R.string.chday));
		amText = langPrefs.getString("am", "AM");
		pmText = langPrefs.getString("pm", "PM");
		
		okText = langPrefs.getString("ok", getResources().getString(R.string.btn_ok));
		yesText = langPrefs.getString("yes", getResources().getString(R.string.btn_yes));
		noText = langPrefs.getString("no", getResources().getString(R.string.btn_no));
		confirmText = langPrefs.getString("confirm", getResources().getString(R.string.btn_confirm));
		cancelText = langPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
		
		tryAgainText = langPrefs.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
		ignoreText = langPrefs.getString("ignore", getResources().getString(R.string.btn_ignore));
		settingText = langPrefs.getString("setting", getResources().getString(R.string.setting));
		
		naText = langPrefs.getString("na", getResources().getString(R.string.na));
		withoutGeoText = langPrefs.getString("without_geo", getResources().getString(R.string.without_geo));
		
		successText = langPrefs.getString("success", getResources().getString(R.string.success));
		lostConnectionText = langPrefs.getString("lostconnection", getResources().getString(R.string.lostconnection));
		errorTitle = langPrefs.getString("error", getResources().getString(R.string.error));
		locationServiceTitle = langPrefs.getString("locationservice", getResources().getString(R.string.locationservice));
		offlineDataTitle = langPrefs.getString("offlinedata", getResources().getString(R.string.offlinedata));
		selectWorkCodeTitle = langPrefs.getString("selectworkcode", getResources().getString(R.string.selectworkcode));
		deleteHistoryTitle = langPrefs.getString("deletehistory", getResources().getString(R.string.deletehistory));
		
		titleTimeoutText = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
		currentLocationText = langPrefs.getString("currentlocation", getResources().getString(R.string.currentlocation));
		tryAgainMsg = langPrefs.getString("tryagain", getResources().getString(R.string.tryagain));
		
		offlineDataText = langPrefs.getString("offlinedata_text", getResources().getString(R.string.offlinedata_text));
		noWorkCodeError = langPrefs.getString("noworkcode_error", getResources().getString(R.string.noworkcode_error));
		workCodeRequestEmpty = langPrefs.getString("workcode_request_empty", getResources().getString(R.string.workcode_request_empty));
		authenticationFail = langPrefs.getString("authentication_fail", getResources().getString(R.string.authentication_fail));
		locationUnknownError = langPrefs.getString("location_unknown_error", getResources().getString(R.string.location_unknown_error));
		switchGpsText = langPrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));
		deleteHistoryMsg = langPrefs.getString("deletehistory_msg", getResources().getString(R.string.deletehistory_msg));

		msgTimeout = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
		improveAccuracyText = langPrefs.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy));
		locationFailText = langPrefs.getString("location_fail", getResources().getString(R.string.location_fail));
		
		connNoInternetError = langPrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
		connCantConnectError = langPrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
		connCantFindHostError = langPrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
		
		geolocationRequest = langPrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
		// The regex matches a literal backslash followed by a quote, so stored text containing \"
		// shows a plain quote.
		geolocationRequest = geolocationRequest.replaceAll("\\\\\"", "\"");
		geolocationRequestFail = langPrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));
		geolocationNoAllow = langPrefs.getString("geolocation_noallow", getResources().getString(R.string.geolocation_noallow));
		geolocationReject = langPrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));
		msgNoLocation = langPrefs.getString("msgnolocation", getResources().getString(R.string.geolocation_na_msg));

		submitFail = langPrefs.getString("submit_fail", getResources().getString(R.string.submit_fail));
		offlineSubmitFail = langPrefs.getString("offline_submit_fail", getResources().getString(R.string.offline_submit_fail));
		submitSuccessText = langPrefs.getString("submit_success", getResources().getString(R.string.submit_success));
		// Turns the two characters backslash and n into a real line break; the escaped backslash
		// in the replacement makes the result a newline.
		submitSuccessText = submitSuccessText.replaceAll("\\\\n", "\\\n");
		offlineSubmitSuccess = langPrefs.getString("offline_submit_success", getResources().getString(R.string.offline_submit_success));
		
		dataProcessing = langPrefs.getString("data_processing", getResources().getString(R.string.data_processing));
		dataProcessing = dataProcessing.replaceAll("\\\\n", "\\\n");
		dataSaving = langPrefs.getString("data_saving", getResources().getString(R.string.data_saving));
		// This pattern includes a leading space, so only " \n" sequences are converted, and the
		// space goes with them; a "\n" without a space before it stays as literal text.
		dataSaving = dataSaving.replaceAll(" \\\\n", "\\\n");
		offlineUploading = langPrefs.getString("offline_uploading", getResources().getString(R.string.offline_uploading));
		offlineUploading = offlineUploading.replaceAll("\\\\n", "\\\n");
	}

    public void updateDateLabels() {
    	
    	Date date = new Date();

		date.setTime ( calendar.getTimeInMillis() );

		// Weekday and month names are formatted in Locale.US so translateDate can match them
		// against English names before swapping in the localized label.
		SimpleDateFormat todayFormat = new SimpleDateFormat("EEEE", Locale.US);

		String hour = String.valueOf(DateFormat.format("k", calendar));
		String day = translateDate(String.valueOf(todayFormat.format(date)));
		String dayOfMonth = String.valueOf(DateFormat.format("dd", calendar));
		
		// Chinese layouts append the day suffix label to the day number.
		if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {
			dayOfMonth = dayOfMonth + chDayText;
		}
		
		String month = translateDate(String.valueOf(new SimpleDateFormat("MMMM", Locale.US).format(date)));  
		String year = String.valueOf(DateFormat.format("yyyy", calendar));
		
		String dateFormatStyle = prefs.getString("date", "0");
		
		//set tvDate
		if (dateFormatStyle.equalsIgnoreCase("0")) {
			dateText.setText(day + ", " + month + " " + dayOfMonth + ", " + year);
		}else if (dateFormatStyle.equalsIgnoreCase("1")) {
			dateText.setText(day + ", " + dayOfMonth + " " + month + ", " + year);
		}else {
			dateText.setText(day + ", " + year + " " + month + ", " + dayOfMonth);
		}
		
		Log.d("today", day + ", " + month + " " + dayOfMonth + ", " + year);
		// The 12/24-hour choice is read again on every call, so a changed "time" setting also
		// updates the AM/PM visibility and timeFormat.
		if (prefs.getString("time", "false").equalsIgnoreCase("true")) {
	    	ampmText.setVisibility(View.INVISIBLE);
	    }else {
	    	ampmText.setVisibility(View.VISIBLE);
	    }
		
	    // Android formats "k" as hour 0 to 23, so 0-11 shows AM and 12-23 PM.
	    if (Integer.parseInt(hour) >= 12){
	    	ampmText.setText(pmText);
	    }else {
	    	ampmText.setText(amText);
	    }
	    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
			timeFormat = "hh:mm:ss";
    	}else {
    		timeFormat = "kk:mm:ss";
    	}
		    
		dateText.invalidate();
		ampmText.invalidate();
		
		Log.d("tvDate - " + dateText.getText().toString(), "tvTime - " + timeText.getText().toString());

		if (needsInit) {
			needSubmit = false;
			needsInit = false;
			// If the "location" preference is "false" (the default), location is checked straight
			// away; otherwise the user is asked first through a yes/no dialog.
			if (prefs.getString("location", "false").equalsIgnoreCase("false")) {
				checkLocation();
			}else {
				new AlertDialog.Builder(getActivity())
				.setTitle(locationServiceTitle)
				.setMessage(geolocationRequest)
				.setPositiveButton(yesText, new LocationYesListener(this))
				.setNegativeButton(noText, new LocationNoListener(this))
				.show();
			}
		}
	}
    
	// From KitKat the script runs through evaluateJavascript and its result goes to
	// JsResultCallback; on older versions a javascript: URL is loaded and no result comes back.
	final void runScript(String script) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		
    		webView.evaluateJavascript(script, new JsResultCallback(this));
		    
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}
    
	// Saves the encrypted payload as a failed record, then builds the error text. The template's
	// four "%@" markers are filled in order with user id, full name, the cached display time and
	// the coordinates text.
	final void onSubmitFailed(String encryptedResult) {

		dbHelper.saveFailedRecord(db, encryptedResult);

		// Without a fix the message gets the "without geo" text; with a fix, just a period.
		String coordinates = latLng == null ? withoutGeoText : ".";

		// The template is read again each time because replaceFirst consumed the markers in the
		// previous message.
		submitFail = langPrefs.getString("submit_fail", getResources().getString(R.string.submit_fail));
		submitFail = submitFail.replaceFirst("%@", prefs.getString("userid", ""));
		submitFail = submitFail.replaceFirst("%@", prefs.getString("fullname", ""));
		submitFail = submitFail.replaceFirst("%@", buildDateTime(true));
		submitFail = submitFail.replaceFirst("%@", coordinates);
		
		new AlertDialog.Builder(getActivity())
        .setTitle(errorTitle)
        .setMessage(submitFail)
        .setPositiveButton(okText, null).show();
	}
	
	// An empty query lists all of the user's records; any other query is first expanded with month
	// numbers and then searched.
	final void filterHistory(String queryText) {
		
		ArrayList records = new ArrayList();

		if (queryText.length() > 0) {
			queryText = expandQuery(queryText);
			records = dbHelper.searchRecords(db, userId, queryText);
		}else {
			records = dbHelper.getRecords(db, userId);
		}

		Log.d("size", "app - " + String.valueOf(records.size()));
		
		// A new adapter is built from the result and set on the list for each query.
		HistoryAdapter adapter = new HistoryAdapter(context, records);
    	
    	historyList.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
	}
	
	// Appends the month number of every month label that contains the query
	private String expandQuery(String queryText) {
		
		// Example: with English labels, "ju" matches June and July and becomes "ju@06@07"; a short
		// query such as "a" can match many months.
		String month = queryText.toLowerCase(Locale.getDefault());
		
		if (janLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@01";
		}
		if (febLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@02";
		}
		if (marLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@03";
		}
		if (aprLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@04";
		}
		if (mayLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@05";
		}
		if (junLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@06";
		}
		if (julLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@07";
		}
		if (augLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@08";
		}
		if (sepLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@09";
		}
		if (octLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@10";
		}
		if (novLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@11";
		}
		if (decLabel.toLowerCase(Locale.getDefault()).contains(month)) {
			queryText += "@12";
		}
		
		return queryText;
	}
	
	// Maps an English weekday or month name, or a two-digit month number "01" to "12", to its
	// localized label; any other input returns "".
	private String translateDate(String weekday) {
		
		String day = "";
		if (weekday.equalsIgnoreCase("Sunday")) {
			day = sunLabel;
		}else if (weekday.equalsIgnoreCase("Monday")) {
			day = monLabel;
		}else if (weekday.equalsIgnoreCase("Tuesday")) {
			day = tueLabel;
		}else if (weekday.equalsIgnoreCase("Wednesday")) {
			day = wedLabel;
		}else if (weekday.equalsIgnoreCase("Thursday")) {
			day = thuLabel;
		}else if (weekday.equalsIgnoreCase("Friday")) {
			day = friLabel;
		}else if (weekday.equalsIgnoreCase("Saturday")) {
			day = satLabel;
		}else if (weekday.equalsIgnoreCase("January") || weekday.equalsIgnoreCase("01")) {
			day = janLabel;
		}else if (weekday.equalsIgnoreCase("February") || weekday.equalsIgnoreCase("02")) {
			day = febLabel;
		}else if (weekday.equalsIgnoreCase("March") || weekday.equalsIgnoreCase("03")) {
			day = marLabel;
		}else if (weekday.equalsIgnoreCase("April") || weekday.equalsIgnoreCase("04")) {
			day = aprLabel;
		}else if (weekday.equalsIgnoreCase("May") || weekday.equalsIgnoreCase("05")) {
			day = mayLabel;
		}else if (weekday.equalsIgnoreCase("June") || weekday.equalsIgnoreCase("06")) {
			day = junLabel;
		}else if (weekday.equalsIgnoreCase("July") || weekday.equalsIgnoreCase("07")) {
			day = julLabel;
		}else if (weekday.equalsIgnoreCase("August") || weekday.equalsIgnoreCase("08")) {
			day = augLabel;
		}else if (weekday.equalsIgnoreCase("September") || weekday.equalsIgnoreCase("09")) {
			day = sepLabel;
		}else if (weekday.equalsIgnoreCase("October") || weekday.equalsIgnoreCase("10")) {
			day = octLabel;
		}else if (weekday.equalsIgnoreCase("November") || weekday.equalsIgnoreCase("11")) {
			day = novLabel;
		}else if (weekday.equalsIgnoreCase("December") || weekday.equalsIgnoreCase("12")) {
			day = decLabel;
		}
		
		return day;
	}
	
    private void showWorkCodeDialog(String[] leaveList) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item 0 is preselected; the selection is passed to WorkCodeSelectListener.
        builder.setSingleChoiceItems(leaveList, 0, new WorkCodeSelectListener(this));  
    	builder.setTitle(selectWorkCodeTitle);
		builder.setPositiveButton(confirmText, new WorkCodeConfirmListener(this));
		builder.setNegativeButton(cancelText, null);
        builder.show();
 	}
    
    // The parameter shadows the field of the same name. The record is saved locally first, then
    // the payload is built for the encoding page.
    private void logClockIn(int sectionIndex) {

    	String text = locationText;
    	Log.d("getClockInLog", "0");
    	
    	// The false call also refreshes cachedDateText, which onSubmitFailed later shows.
    	String formattedDate = buildDateTime(false);
    	
    	//save clock-in record into Sqlite database
    	ClockInRecord record = new ClockInRecord();
    	record.setTime(formattedDate);
    	record.setUserId(prefs.getString("userid", ""));
		record.setFullName(prefs.getString("fullname", ""));
    	record.setLocation(text);
    	
    	Log.d("getClockInLog", "1");
    	
    	dbHelper.saveRecord(db, record);
    	
    	Log.d("getClockInLog", "2");
    	
    	String workCode = "";
    	// -1 means no work code was chosen and sends "0".
    	if (sectionIndex == -1) {
    		workCode = "0";
		}else {
			workCode = ((WorkCode)workCodes.get(sectionIndex)).getCode();
		}
    	
    	// Without a fix the value is "|", which leaves longitude and latitude empty but keeps the
    	// field count the same.
    	String coordinates = latLng == null ? 
				"|" : latLng.longitude + "|" + latLng.latitude;
		
		Log.d("getClockInLog", "3");
		
		// The field order is
		// longitude|latitude|year|month|day|hour|minute|second|userId|mobileId|username|workCode|0|password.
		// Example start: "113.2|23.1|yyyy|MM|dd|09|31|35|…".
		String data = coordinates + "|" +
				formattedDate + "|" + userId + "|" +
    			mobileId + "|" + 
    			username + "|" + 
				workCode + "|" + 
				"0" + "|" +
    			password;
		
		// Cuts the password's length off the end so the log shows "***" in its place.
		Log.d("link", data.substring(0, data.length() - password.length()) + "***");
		
		webView.setWebChromeClient(new WebChromeClient());
    	
		// The client is set before loading the page so that it sees this load and can pass data to
		// it; KitKat and later get a different asset page from older versions.
		webView.setWebViewClient(new ClockInWebClient(this, data));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
    }
    
    // Decides whether location is enabled and whether network positioning is allowed, then asks to
    // open settings, offers an accuracy prompt, or requests a location in lbs mode.
    final void checkLocation() {
		
		boolean enabled = false;
		boolean allowNetwork = false;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        int locationMode = 0;
	        try {
	            // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
	            // so location counts as disabled.
	            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	        }

	        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
	        	enabled = false;
	        } else if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
	        	enabled = true;
	        	allowNetwork = true;
	        } else {
	        	enabled = true;
	        }
	    } else {
	    	String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        if (TextUtils.isEmpty(locationProviders)) {
	            enabled = false;
	        }else {
	            // Before KitKat, network is treated as allowed only when the provider list names
	            // both network and gps, in any order.
	            if (locationProviders.contains("network") && locationProviders.contains("gps")) {
	            	enabled = true;
	            	allowNetwork = true;
	            }else {
	            	enabled = true;
	            }
	        }
	    }
	    
		if (!enabled) {
			new AlertDialog.Builder(getActivity())
	        .setTitle(locationServiceTitle)
	        .setMessage(switchGpsText)
	        .setPositiveButton(yesText, new GpsSettingsListener(this))
	        .setNegativeButton(noText, new GpsIgnoreListener(this))
	        .show();
		}else {
			// After returning from settings the accuracy prompt is skipped even if network
			// positioning is still off, so the dialog does not repeat.
			if (allowNetwork || returnedFromSettings) {
				locationType = lbsMode;
				startLocationRequest();
			} else {
				new AlertDialog.Builder(getActivity())
		        .setTitle(locationServiceTitle)
		        .setMessage(improveAccuracyText)
		        .setPositiveButton(settingText, new SettingsYesListener(this))
		        .setNegativeButton(ignoreText, new SettingsNoListener(this))
		        .show();
			}
		}
	}
	
	final void startLocationRequest() {
		
		// The null check stops a second request while one is active; stopLocation clears the field
		// when it ends.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);
 
			if (locationType == networkMode) {
				locationManager.setGpsEnable(false);
				// Each request asks for updates every 2000 ms or after 10 m of movement.
				locationManager.requestLocationData("network", 2000, 10, this);
			}
 
			if (locationType == gpsMode) {
				locationManager.setGpsEnable(true);
				locationManager.requestLocationData(
						"gps", 2000, 10, this);
			}
 
			if (locationType == lbsMode) {
				locationManager.requestLocationData(
						"lbs", 2000, 10, this);
			}

			// Give up if no location arrives within 10 seconds
			delayHandler.postDelayed(this, 10000);
			
		}
		
	}

	@Override
	public void run() {
		// If a fix arrived before the timeout, nothing happens, since onLocationChanged has
		// already stopped updates.
		if (lastLocation == null) {
			Log.e("gg.com", "stop");
			Toast.makeText(context, "Failed to get location within 10 seconds. Stop the location request.", Toast.LENGTH_SHORT).show();
			stopLocation();
		}
	}
    
    /**
	 * 停止定位。
	 */
	public void stopLocation() {
		
		Log.e("gg.com", "deactivate");
		// Removes updates, destroys the proxy and clears the field so the next
		// startLocationRequest builds a new one; with no active request it only clears the field.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}
	
	@Override
	public void onPageShown() {
		
	}

	@Override
	public void onPageHidden() {
		
	}
	
	@Override
	public void onDestroy() {
		// The location request and the clock ticks are stopped with the fragment; timerHandler is
		// set by startTimer during setup.
		super.onDestroy();
		
		stopLocation();
		timerHandler.removeCallbacks(timerRunnable);
		
		if (serviceIntent != null) {
			getActivity().stopService(serviceIntent);
		}
	}
	
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_clockin);

        // The guard keeps the existing map and geocoder when one is already bound.
        if (aMap == null) {
            aMap = mapFragment.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
            
			geocodeSearch = new GeocodeSearch(context);
			geocodeSearch.setOnGeocodeSearchListener(this);
        }
    }
    
    public void reverseGeocode() {
		// Needs latLng to be set; the result arrives later in onRegeocodeSearched.
		LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
    
    // Platform listener callbacks are left empty; only the AMapLocation overload below does work.
    @Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
    
    @Override
	public void onLocationChanged(final AMapLocation location) {
		
		// Keeps the first fix, stops updates so each request gives one fix, offers pending offline
		// uploads, and then reverse-geocodes the new coordinates.
		if (location != null) {

			lastLocation = location;
			
			stopLocation();
			checkOfflineData();

			latLng = new LatLng(location.getLatitude(), location.getLongitude());
			
			reverseGeocode();
			
		}
		
	}
    
    public void startTimer() {
    	timerHandler = new Handler();
		timerRunnable = new TimerTask(this);
		// Runs the first tick right away on the calling thread.
		timerRunnable.run();
    }
    
    // Advances the server-based clock by the time elapsed since startMillis
    final void updateClock() {
    	
    	// The division is integer, so elapsed time is whole seconds. Example: baseSeconds 34200
    	// and 95000 ms elapsed give 34200 + 95 = 34295, which is 09:31:35.
    	int time = (int) (Math.round((System.currentTimeMillis() - startMillis) / 1000) + baseSeconds);
		
    	int newYear = Integer.parseInt(savedYear);
		int newMonth = Integer.parseInt(savedMonth);
		int newDay = Integer.parseInt(savedDay);
		
		// A remainder of 0 gives February 29 days; any other year gets 28.
		int leap = newYear % 4;
		
		// Example: time 90000 on month 12, day 31 becomes 3600 on month 1, day 1 of the next year,
		// so the clock shows 01:00:00.
		if (time >= 86400) {//a day has come
    		time = time - 86400;
    		newDay++;
    	    if (newMonth == 12 && newDay > 31) {//the last day of year
	    	    newMonth = 1;
	    		newYear++;
	    		newDay = 1;
			} else if (newMonth == 1 || newMonth == 3 || newMonth == 5 || newMonth == 7 ||
				newMonth == 8 || newMonth == 10) {//the last day of month
	    		if (newDay > 31) {
	    			newMonth++;
	    			newDay = 1;
	    		}
			} else if (newMonth == 4 || newMonth == 6 || newMonth == 9 || newMonth == 11) {//the last day of month
				if (newDay > 30) {
					newMonth++;
	    			newDay = 1;
	    		}
			} else if (newMonth == 2) {//the last day of month
				if (leap == 0 && newDay > 29) {
					newDay = 1;
	    			newMonth = 3;
	    		}
				if (leap != 0 && newDay > 28) {
					newDay = 1;
	    			newMonth = 3;
	    		}
			}
    	} else if (time < 0) {//minus a day
    		time += 86400;
    		newDay--;
    		if (newMonth == 1 && newDay == 0) {//the last day of year
    		    newMonth = 12;
    			newYear--;
    			newDay = 31;
			} else if (newMonth == 2 || newMonth == 4 || newMonth == 6 || newMonth == 8 || newMonth == 9 || newMonth == 11) {//the last day of month
				if (newDay == 0) {
	    			newMonth -= 1;
					newDay = 31;
	    		}
			} else if (newMonth == 5 || newMonth == 7 || newMonth == 10 || newMonth == 12) {//the last day of month
				if (newDay == 0) {
					newMonth -= 1;
					newDay = 30;
	    		}
			} else if (newMonth == 3 && newDay == 0) {//the last day of month
				if (leap == 0) {
					newMonth = 2;
					newDay = 29;
				}
				if (leap != 0) {
					newMonth = 2;
					newDay = 28;
				}
			}
    	}
		
		int newHour = (int) Math.floor(time / 3600);
    	int newMinute = (int) Math.floor((time % 3600) / 60);
	    int newSecond = (int) Math.ceil((time % 3600) % 60);

	    // Calendar months start at 0, so the 1-based month is shifted down by one.
	    calendar.set(newYear, newMonth - 1, newDay, newHour, newMinute, newSecond);
 	
	    // Hours 0-11 are AM and 12-23 PM, as in updateDateLabels.
	    if (Integer.parseInt(String.valueOf(DateFormat.format("k", calendar))) >= 12) {
	    	ampmText.setText(pmText);
	    } else {
	    	ampmText.setText(amText);
	    }
	}

	// Resets the stored current coordinates to the string "0.0000"; commit writes synchronously.
	final void clearLocationPrefs() {
		
		 SharedPreferences.Editor editor = prefs.edit();
		  
		 editor.putString("current_lat", "0.0000");
		 editor.putString("current_lng", "0.0000");
		 
		 editor.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops location requests while the fragment is paused.
		stopLocation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    switch(requestCode) {
	    // Request code 0 marks a return from location settings; the check runs again with
	    // returnedFromSettings set, so it goes straight to a request.
	    case (0) :
	    	  returnedFromSettings = true;
	    	  
	    	  checkLocation();
	      break;
	    default:
	      break;
	    }
	}
    
    final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// False when no network is active or the active one is not connected.
		return info != null && info.isConnected();
	}
    
    private void checkOfflineData() {
    	pendingUserIds = dbHelper.getPendingUserIds(db);
    	// The dialog appears only when the database reports at least one user with pending
    	// records; the ids stay in pendingUserIds for the yes handler.
    	if (pendingUserIds.length > 0) {
    		new AlertDialog.Builder(getActivity())
            .setTitle(offlineDataTitle)
            .setMessage(offlineDataText)
            .setPositiveButton(yesText, new OfflineYesListener(this))
            .setNegativeButton(noText, null)
            .show();
		}
	}
    
    private ArrayList getHistory() {
    	
    	return dbHelper.getRecords(db, userId);
	}
    
    final void submitLogin() {
    	
    	// Sends "username|password" through the same encoding page as logClockIn, but with
    	// LoginWebClient handling the result.
    	String data = username + "|" + password;
		
		Log.d("link", username + "|***");
		
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new LoginWebClient(this, data));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
    }
    
    // Blocking GET with a 20-second connect timeout and a 20-second read timeout. It returns the
    // body, "timeout" or "wronghost". Android rejects network calls on the main thread, so callers
    // have to run it elsewhere.
    public String fetchUrl(String url) {  

		String jsonResult = "";

		try {
			
			HttpGet getMethod = new HttpGet(url);
			
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(getMethod);
			
			InputStream inputStream = httpResponse.getEntity().getContent();
			if (inputStream != null) {
				jsonResult = readStream(inputStream);
			}
		} catch (ConnectTimeoutException e) {
			Log.d(ConnectTimeoutException.class.getSimpleName(), e.getMessage());
			jsonResult = "timeout";
		} catch (ConnectException e) {
			Log.d(ConnectException.class.getSimpleName(), e.getMessage());
			jsonResult = "timeout";
		} catch (Exception e) {
			// Any other exception without a message also counts as "timeout"; one with a message
			// is printed and reported as "wronghost".
			if (e.getMessage() == null) {
				jsonResult = "timeout";
			} else {
				e.printStackTrace();
				jsonResult = "wronghost";
			}
		}
		return jsonResult;
	}
    
    // Joins lines with no separator, so a body "a\nb" returns "ab". The reader uses the platform
    // default charset.
    private static String readStream(InputStream is) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		String result = "";
		while ((line = rd.readLine()) != null) {
			result += line;
		}
		is.close();
		return result;
	}
    
    // Returns the cached display text when isShown, otherwise the "|"-separated timestamp (and refreshes the cache)
    private String buildDateTime(boolean isShown) {
    	
    	Date date = new Date();
		date.setTime ( calendar.getTimeInMillis() );

		String hour = String.valueOf(DateFormat.format("kk:mm:ss", calendar));
		String day = String.valueOf(DateFormat.format("dd", calendar));
		String month = String.valueOf(DateFormat.format("MM", calendar));
		String year = String.valueOf(DateFormat.format("yyyy", calendar));
		
		String formattedDate = "";

		if (isShown) {
			formattedDate = cachedDateText;
		}else {
			// Example: 09:31:35 gives "yyyy|MM|dd|09|31|35", with colons turned into pipes to
			// match the payload layout.
			formattedDate = year + "|" + month + "|" + day + "|" + hour.replaceAll(":", "|");
			
			if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {
				day = day + chDayText;
			}
			
			String englishMonth = translateDate(String.valueOf(new SimpleDateFormat("MMMM", Locale.US).format(date)));
			
			String dateFormatStyle = prefs.getString("date", "0");
			
			if (dateFormatStyle.equalsIgnoreCase("0")) {
				// The display text uses the localized month label and a tab before the time, with
				// the same three date styles as updateDateLabels.
				cachedDateText = englishMonth + " " + day + ", " + year + " \t" + hour;
			}else if (dateFormatStyle.equalsIgnoreCase("1")) {
				cachedDateText = day + " " + englishMonth + ", " + year + " \t" + hour;
			}else {
				cachedDateText = year + " " + englishMonth + ", " + day + " \t" + hour;
			}
		}
		
		return formattedDate;
    }
    
    @Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	@Override
	public void onRegeocodeSearched(final RegeocodeResult result, int rCode) {
		
		// Only result code 0 with a non-null formatted address continues; otherwise no submission
		// starts from here and needSubmit stays set.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// locationText is only set for Chinese layouts; for other languages it keeps its
				// earlier value, initially "".
				if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {
					locationText = nearbyText + result.getRegeocodeAddress().getFormatAddress();
				}

				if (needSubmit) {
					needSubmit = false;
					
					// A "workcode" preference of "true" (the default) logs in first through
					// submitLogin; otherwise the clock-in is sent directly with work code "0".
					if (prefs.getString("workcode", "true").equalsIgnoreCase("true")) {
						submitLogin();
					}else {
						logClockIn(-1);
					}
				}
			}
		}
	}
	
}
