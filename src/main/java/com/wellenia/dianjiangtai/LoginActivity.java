/*
 * Runs the login screen: it reads the typed username and password and joins them with a device
 * number and a push ID into one pipe-separated string. That string goes to an off-screen WebView,
 * which loads a bundled HTML page whose scripts talk back through a JavaScript bridge.
 * handleLoginResponse takes the server's JSON text, copies its fields into the "DianJiangTai"
 * preferences and picks, by the rightAccess code, either the main page in mode 1 or 2 or a dialog.
 * UI text comes from a per-language CSV asset cached in a second preferences file, and onCreate
 * must run its setup steps in order, since each one reads state set by the one before.
 */
package com.wellenia.dianjiangtai;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.UserAccount;

/**
 * The lint suppressions cover the WebView that bindViews builds with JavaScript enabled and an
 * added JavaScript interface.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
@TargetApi(Build.VERSION_CODES.KITKAT)
public class LoginActivity extends Activity {

	private Menu menu;
	private View inflatedView;
	public static boolean loginInProgress = false;
	private boolean firstLogin = true;
	WebView webView;
	LoginJsBridge jsInterface;
	Context context = this;
	private LoginActivity activity = this;

	// Separate "DianJiangTai_Language" store that maps text keys to translated strings;
	// loadLanguageStrings wipes and refills it, and applyLocalizedText reads it.
	private SharedPreferences languagePreferences;
	// Main app store, assigned in onCreate before initSettings because initSettings and everything
	// after it read and write it.
	SharedPreferences preferences;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Button loginButton;
	EditText usernameInput, passwordInput;
	private CheckBox rememberCheckBox;
	private TextView rememberLabel;
    private EditText messageField;
    private MenuItem serverMenuItem;

	int statusCode;
	// mobileId is a seven-digit number made once from the device ID and cached under "mobileid";
	// pushId mirrors the "pushid" preference.
	String pushId, mobileId, loginErrorTitle, cantFindHostError, cantConnectError;
    String messageTimeout, tryAgainButtonText, okText, loadingText, noText, timeoutTitle;

	private String serverText, successText, errorTitle, wrongUserTitle, noLoginPermissionTitle,
			loginAlertTitle, yesText, noInternetError, authenticationFailText,
		    tryAgainText, noDataFoundError, blankReturnError, noLoginPermissionError, access9Ask, access10Ask,
            access11Ask, access500Ask, noInternetOfflineAsk, fieldCheckText;

	private MessageReceiver messageReceiver;
    boolean loginEnabled = true;

	// Chooses which rightAccess codes open the main page in handleLoginResponse: when true, only 0
	// and 6 do, and every other code gets the blank-return error.
	boolean branchMode = false;

	// Joins the lines with no separators, so a multi-line body comes back as one line; reads with
	// the platform default charset and closes the stream at the end.
	private static String readStream(InputStream is) throws IOException {
		BufferedReader bf = new BufferedReader(new InputStreamReader(is));
		String result = "";
		String line = "";
		while ((line = bf.readLine()) != null) {
			result += line;
		}
		is.close();
		return result;
	}

	/**
	 * Finish login and go to MainPagerActivity with required parameters.
	 */
	private void startMainPage(int mode) {
		// Credentials are saved first, so the database and preferences hold the current user
		// before the next screen opens; this also reloads the language strings for the "language"
		// value just stored.
		saveCredentials();

		// The mode is both persisted and passed as an extra, so it can still be read later from
		// preferences.
		preferences.edit().putInt("mode", mode).commit();

		// Only mode 2 recomputes "currentserverdatetime"; mode 1 leaves the stored value as it is.
		if(mode==2){
			updateServerTime();
		}

		Intent intent = new Intent(this, MainPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		intent.putExtras(bundle);
		startActivity(intent);
		Log.d("ok","done");
	}

	/**
	 * Initialize all shared preferences.
	 */
	private void initSettings() {
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().hide();

		languagePreferences = getSharedPreferences("DianJiangTai_Language", MODE_PRIVATE);

		// Start | Set Server data
		preferences.edit().putString("CloudServer", "cloud-server.example").commit();
        preferences.edit().putString("ServerService", "MobileWelleNia").commit();
        // End | Set Server data

		/* IMPORTANT: Mobile ID registration */
        mobileId = preferences.getString("mobileid", "");
        // The ID is computed only when none is stored, so it stays fixed across launches.
        if(mobileId.isEmpty()){
            mobileId = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            // Keeps only the digits of ANDROID_ID; for example "a90b210c345678" becomes
            // "90210345678".
            mobileId = mobileId.replaceAll("[^\\d]", "");
            Log.d("before chg", mobileId);
            if(mobileId.length()>7){
                // Long.parseLong drops any leading zeros before the first seven digits are taken,
                // so "90210345678" gives "9021034".
                mobileId = String.valueOf(Long.parseLong(mobileId)).substring(0, 7);
            } else {
            	// Pad to seven digits with 1, 2, 3, ...
            	String tempStr = "";
            	// For short IDs, leading zeros are dropped and the digits 1, 2, 3… are appended
            	// until there are seven; "0453" becomes "453", and four more digits give
            	// "4531234".
            	mobileId = String.valueOf(Long.parseLong(mobileId));
            	for(int i=0;i<7-mobileId.length();i++){
            		tempStr += String.valueOf(i+1);
            	}
            	mobileId = mobileId+tempStr;
            }
            Log.d("after chg", mobileId);
            preferences.edit().putString("mobileid", mobileId).commit();
        }

		dbHelper = new DatabaseHelper(context);

		// The writable database stays open for the life of the activity, and saveCredentials
		// writes to it.
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Load string values according to the selected language
	 * from CSV to Shared Preferences.
	 */
	private void loadLanguageStrings() {
		// Clearing first keeps keys from a previously chosen language from lingering when the new
		// CSV lacks them.
		languagePreferences.edit().clear().commit();

		List<String> list = new ArrayList<String>();

		AssetManager assetManager = context.getAssets();
		String langCode = preferences.getString("language", "chs");
		Log.e("code", langCode);
		InputStream is;
		// The file name comes from the language code, for example "lang-en.csv" for "en"; "chs" is
		// used when no language has been stored.
		String csvDoc = "lang-" + langCode + ".csv";

		try {
			is = assetManager.open(csvDoc);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			// first line is the header
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				list.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < list.size(); i++) {
			// Each line must be "key|||value"; for example "signin|||Sign in" stores "Sign in"
			// under "signin".
			String[] stringArray = list.get(i).split("\\|\\|\\|");
			// Each entry is committed on its own, so the store is fully written before this method
			// returns.
			languagePreferences.edit().putString(stringArray[0], stringArray[1]).commit();
		}
	}

	// On KitKat and later, the result of the script goes to LoginValueCallback; the older
	// "javascript:" URL route gives no result back.
	final void runJavascript(String js) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(js, new LoginValueCallback(this));
		} else {
			webView.loadUrl("javascript:" + js);
		}
	}

	/**
	 * Gets UI objects from XML.
	 */
	private void bindViews() {
		usernameInput = (EditText) findViewById(R.id.et_login_username);
		passwordInput = (EditText) findViewById(R.id.et_login_password);
		rememberCheckBox = (CheckBox) findViewById(R.id.cb_login_remember);
		rememberLabel = (TextView) findViewById(R.id.tv_login_remember);
		loginButton = (Button) findViewById(R.id.btn_login);
		messageField = (EditText) findViewById(R.id.et_login_message);
		// A tap on the button is handled by LoginClickListener, which gets this activity; onCreate
		// can also trigger it with callOnClick.
		loginButton.setOnClickListener(new LoginClickListener(this));

		// The WebView is built in code and never added to the layout, so the asset pages load and
		// run their scripts off-screen.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		jsInterface = new LoginJsBridge(LoginActivity.this);
		// Page scripts reach the bridge as window.JSInterface; on API 17 and later, only its
		// methods marked @JavascriptInterface can be called.
		webView.addJavascriptInterface(jsInterface, "JSInterface");
	}

	// The null check covers a layout with no et_login_message view; the text replaces any earlier
	// message instead of adding to it.
	final void showMessage(String msgEvent){
	    if(messageField != null){
	        messageField.setText(msgEvent);
	        messageField.setVisibility(View.VISIBLE);
	    }
    }

	/**
	 * Load all string to controls based on the selected language from
	 * Shared Preferences.
	 */
	private void applyLocalizedText(){
		// Each value is the translated text from languagePreferences, or the bundled string
		// resource when that key is missing.
		usernameInput.setHint(languagePreferences.getString("username", getResources().getString(R.string.hint_username)));
		passwordInput.setHint(languagePreferences.getString("password", getResources().getString(R.string.hint_password)));
		rememberLabel.setText(languagePreferences.getString("rememberme", getResources().getString(R.string.lbl_rememberme)));
		loginButton.setText(languagePreferences.getString("signin", getResources().getString(R.string.btn_login)));

		serverText = languagePreferences.getString("server", getResources().getString(R.string.action_server));
        okText = languagePreferences.getString("ok", getResources().getString(R.string.btn_ok));
        yesText = languagePreferences.getString("yes", getResources().getString(R.string.btn_yes));
        noText = languagePreferences.getString("no", getResources().getString(R.string.btn_no));
        successText = languagePreferences.getString("success", getResources().getString(R.string.success));
        fieldCheckText = languagePreferences.getString("textfield_check", getResources().getString(R.string.textfield_check));
        tryAgainButtonText = languagePreferences.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
        errorTitle = languagePreferences.getString("error", getResources().getString(R.string.error));
		loginErrorTitle = languagePreferences.getString("login_error", getResources().getString(R.string.login_error));
		wrongUserTitle = languagePreferences.getString("wronguser", getResources().getString(R.string.wronguser));
		noLoginPermissionTitle = languagePreferences.getString("nologinpermission", getResources().getString(R.string.nologinpermission));
		loginAlertTitle = languagePreferences.getString("login_alerttitle", getResources().getString(R.string.login_alerttitle));
		timeoutTitle = languagePreferences.getString("titletimeout", getResources().getString(R.string.titletimeout));
        authenticationFailText = languagePreferences.getString("authentication_fail", getResources().getString(R.string.authentication_fail));
		tryAgainText = languagePreferences.getString("tryagain", getResources().getString(R.string.tryagain));
		noDataFoundError = languagePreferences.getString("nodatafound_error", getResources().getString(R.string.nodatafound_error));
		blankReturnError = languagePreferences.getString("blankreturn_error", getResources().getString(R.string.blankreturn_error));
		noLoginPermissionError = languagePreferences.getString("nologinpermission_error", getResources().getString(R.string.nologinpermission_error));
		messageTimeout = languagePreferences.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
		noInternetError = languagePreferences.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
		cantConnectError = languagePreferences.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
		cantFindHostError = languagePreferences.getString("conn_cantfindhost_error",
				getResources().getString(R.string.conn_cantfindhost_error));
		access9Ask = languagePreferences.getString("access9_ask", getResources().getString(R.string.access9_ask));
		access10Ask = languagePreferences.getString("access10_ask", getResources().getString(R.string.access10_ask));
        access11Ask = languagePreferences.getString("access11_ask", getResources().getString(R.string.access11_ask));
        access500Ask = languagePreferences.getString("access500_ask", getResources().getString(R.string.access500_ask));
        noInternetOfflineAsk = languagePreferences.getString("nointernet_offline_ask",
				getResources().getString(R.string.nointernet_offline_ask));
		loadingText = languagePreferences.getString("login_loading", getResources().getString(R.string.login_loading));
        // Turns each literal backslash-n in the CSV text into a real line break; in the
        // replacement, the backslash escapes the newline character that follows it.
        loadingText = loadingText.replaceAll("\\\\n", "\\\n");
	}

	/**
	 * Validate input from username and password fields before sending a request to server.
	 */
	final void attemptLogin() {

		//hide keyboard
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard for both fields, whichever of them has focus.
		mgr.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

		// Both fields must be non-empty; otherwise the fieldCheckText dialog is shown and nothing
		// is sent.
		if(!usernameInput.getText().toString().isEmpty() && !passwordInput.getText().toString().isEmpty()){
            if(isNetworkAvailable()){
                loginEnabled = true;
                // The push ID is read back from preferences, where onCreate stored the JPush
                // registration ID.
                pushId = preferences.getString("pushid", "");
                // Makes "user|pass|mobileId|Android|pushId"; for example user "amy", password
                // "pw1", ID "4531234" and an empty push ID give "amy|pw1|4531234|Android|".
                String fullName = usernameInput.getText().toString() + "|"
                        + passwordInput.getText().toString() + "|" + mobileId + "|Android|"+pushId;

                Log.d("pushid",pushId);

                webView.setWebChromeClient(new WebChromeClient());

                // The credential string goes to the page's WebViewClient, and only after that is a
                // page loaded, so the listener is in place before loading starts.
                webView.setWebViewClient(new LoginPageListener(this, fullName));
                // Picks the page that matches runJavascript's split: the KitKat page is loaded
                // with a fragment, while older devices get enc.html.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
                } else {
                    webView.loadUrl("file:///android_asset/www/enc.html");
                }
            } else {
                Log.d("firstlogin", String.valueOf(firstLogin));
                // Without a network, only a dialog is shown and no page is loaded.
                new AlertDialog.Builder(this)
                        .setTitle(loginErrorTitle)
                        .setMessage(noInternetError)
                        .setPositiveButton(okText, null)
                        .show();
            }
		} else {
			new AlertDialog.Builder(this)
					.setTitle(loginErrorTitle)
					.setMessage(fieldCheckText)
					.setPositiveButton(okText, null)
					.show();
		}
	}

	/**
	 * Check for Internet connectivity.
	 * @return True if Internet is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; this needs the ACCESS_NETWORK_STATE
		// permission.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isAvailable = false;
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			isAvailable = true;
		}
		return isAvailable;
    }

	/**
	 * Saves login credentials into database for subsequent login.
	 */
	private void saveCredentials() {
		// All puts go through the same editor, so each commit writes every change made on it so
		// far.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", usernameInput.getText().toString()).commit();
		editor.putString("password", passwordInput.getText().toString()).commit();
		editor.putBoolean("firstlogin", false).commit();

		// The checkbox state decides whether onCreate fills the fields on the next launch.
		if (rememberCheckBox.isChecked()) {
			editor.putBoolean("rememberme", true).commit();
		} else {
            editor.putBoolean("rememberme", false).commit();
        }

		UserAccount userAccount = new UserAccount();
		userAccount.setUsername(usernameInput.getText().toString());
		userAccount.setPassword(passwordInput.getText().toString());
		// userid and fullname come from what handleLoginResponse stored, so this must run after a
		// response is processed, or else empty strings are saved.
		userAccount.setUserId(preferences.getString("userid", ""));
		userAccount.setFullName(preferences.getString("fullname", ""));
		dbHelper.saveUserAccount(database, userAccount);

		// Reloads the CSV because handleLoginResponse may have just changed the "language"
		// preference.
		loadLanguageStrings();
	}

	/**
	 * Update current server datetime and store it in Shared Preferences.
	 */
	private void updateServerTime() {
		// Builds the server's current date and time in the user's time zone from the cYear…cSecond
		// values stored by handleLoginResponse, and stores it as "yyyy-MM-dd HH:mm:ss".
		Calendar clientCalendar = Calendar.getInstance();
		SimpleDateFormat sdf;
		long clientTimeMillis = 0;

		double serverTimeInSecs = 0, timeDifferenceInSecs = 0;
		int year = 0, month = 0, day = 0, currentServerTimeInSecs = 0;

        Date time = clientCalendar.getTime();
		clientTimeMillis = time.getTime();

		// Turns the server clock into seconds and removes the server's UTC offset in hours; "0" is
		// used for any value not yet stored.
		serverTimeInSecs = (Integer.parseInt(preferences.getString("cHour", "0"))*3600)
				+ (Integer.parseInt(preferences.getString("cMinute", "0"))*60)
				+ Integer.parseInt(preferences.getString("cSecond", "0"))
				- (Integer.parseInt(preferences.getString("servertimezone", "0"))*3600);

		// Adds the user's offset, which may be fractional hours. For example, 23:30:00 with
		// servertimezone 8 and timezone 9.00 gives 84600 − 28800 + 32400 = 88200.
		double tz = Double.parseDouble(preferences.getString("timezone", "0.00"))*3600;
		serverTimeInSecs += tz;

		// Measures the time since clientTimeMillis was read at the top of this method; integer
		// division cuts it to whole seconds before Math.round.
		timeDifferenceInSecs = (double)Math.round((System.currentTimeMillis() - clientTimeMillis)/1000);
		currentServerTimeInSecs = (int) (serverTimeInSecs + timeDifferenceInSecs);
		year = Integer.parseInt(preferences.getString("cYear", "0"));
		month = Integer.parseInt(preferences.getString("cMonth", "0"));
		day = Integer.parseInt(preferences.getString("cDay", "0"));
		boolean pastMidnight = false;
		// Any year divisible by 4 counts as a leap year (leapYear == 0); the century rule is not
		// applied.
		int leapYear = year % 4;

		// After the offsets, the time can fall outside 0..86399 by at most one day, which means
		// the date moves one day forward or back.
		if (currentServerTimeInSecs>=86400) {
			pastMidnight = true;
		} else if (currentServerTimeInSecs<0) {
			pastMidnight = true;
		}

		if (pastMidnight) {

			// Forward roll: 88200 becomes 1800 and the day moves one ahead; for example day 32 of
			// December becomes January 1 of the next year.
			if (currentServerTimeInSecs >= 86400) {
				currentServerTimeInSecs -= 86400;
				day++;
				if (month==12 && day>31) {
					day = 1;
					month = 1;
					year++;

				} else if (month==1 || month == 3 || month==5 || month==7 || month==8 || month==10) {
					if (day>31) {
						day = 1;
						month++;
					}
				} else if (month==4 || month==6 || month==9 || month==11) {
					if (day>30) {
						day = 1;
						month++;
					}
				} else if (month==2) {
					if (leapYear==0 && day>29) {
						day = 1;
						month=3;
					}
					if (leapYear!=0 && day>28) {
						day = 1;
						month=3;
					}
				}
			} else if (currentServerTimeInSecs < 0) {
				// Backward roll: a negative time gains a day and the day moves one back; day 0
				// becomes the last day of the previous month.
				currentServerTimeInSecs += 86400;
				day--;

				if (month==1 && day==0) {
					day = 31;
					month = 12;
					year--;

				} else if (month==2 || month==4 || month==6 || month==8 ||
						   month==9 || month==11) {
					if (day==0) {
						day = 31;
						month--;

					}

				} else if (month==5 || month==7 || month==10 || month==12) {
					if (day==0) {
						day = 30;
						month--;

					}

				} else if (month==3) {
					if (day==0) {
						if (leapYear==0) {
							day = 29;
							month--;

						} else {
							day = 28;
							month--;

						}
					}
				}
			}
		}

		// Splits the seconds within the day, for example 1800 into 0 h, 30 min, 0 s; all parts are
		// integers, so floor and ceil change nothing.
		int hr = (int) Math.floor(currentServerTimeInSecs/ 3600);
		int min = (int) Math.floor((currentServerTimeInSecs% 3600) / 60);
		double sec = Math.ceil((currentServerTimeInSecs% 3600) %60);

		// Calendar months start at zero, while the stored months start at 1.
		month=month-1;
		// Only the fields down to seconds are set, so the milliseconds of the current moment stay
		// in clientCalendar.
		clientCalendar.set(year, month, day, hr, min, (int) sec);

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = sdf.format(clientCalendar.getTime());

		preferences.edit().putString("currentserverdatetime", String.valueOf(formattedDate)).commit();
	}


	/**
	 * Initialize Push service (default parameters).
	 */
	private void initPush() {
		// The application context is passed in, so the push service is not tied to this activity's
		// life.
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * Checks request against server and returns response.
	 */
	public String fetchUrl(String serverWebServiceUrl) {
		String contentAsString = "";
		int timeoutConnection = 20000;
		int timeoutSocket = 20000;
		HttpClient clients = null;
		try {
			HttpGet get = new HttpGet(serverWebServiceUrl);

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			clients = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = clients.execute(get);
			HttpEntity entity = httpResponse.getEntity();

			InputStream is = entity.getContent();
			if (is != null) {
				contentAsString = readStream(is);
			}

		} catch (ConnectTimeoutException cte) {
			Log.d("ConnectTimeoutException", cte.getMessage());
			return "timeout";
		} catch (ConnectException ce) {
			Log.d("ConnectException", ce.getMessage());
			return "timeout";
		} catch (Exception e) {
			if (e.getMessage() == null) {
				return "timeout";
			} else {
				e.printStackTrace();
				return "wronghost";
			}
		} finally {
			// The connection manager is shut down on every path, including the early returns from
			// the catch blocks.
			if (clients != null) clients.getConnectionManager().shutdown();
		}
		return contentAsString;
	}

	/**
	 * Register receiver for broadcast messages.
	 */
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver(this);

		IntentFilter filter = new IntentFilter();
		// The receiver is registered at runtime with a high priority for the app's own message
		// action, and onDestroy unregisters it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.wellenia.dianjiangtai.MESSAGE_RECEIVED_ACTION");
		registerReceiver(messageReceiver, filter);
	}

	// The order matters: preferences before initSettings, which creates languagePreferences;
	// bindViews before applyLocalizedText, which writes into the views; loadLanguageStrings before
	// applyLocalizedText.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		preferences = getSharedPreferences("DianJiangTai", MODE_PRIVATE);
		String langCode = preferences.getString("language", "chs");
		// Arabic has its own layout; inflatedView is a separate copy that is never attached to the
		// window.
		if(langCode.equalsIgnoreCase("ar")){
			setContentView(R.layout.activity_login_ar);

			inflatedView = inflater.inflate(R.layout.activity_login_ar, null);
		} else {
			setContentView(R.layout.activity_login);

			inflatedView = inflater.inflate(R.layout.activity_login, null);
		}	
		initSettings();
		bindViews();
		loadLanguageStrings();
		applyLocalizedText();
		initPush();
		registerMessageReceiver();

		// Stores the registration ID now available from JPush, which attemptLogin later appends to
		// the credential string.
		pushId = JPushInterface.getRegistrationID(context);
		preferences.edit().putString("pushid", pushId).commit();

		Log.d("initSetting - pushid", pushId);

		firstLogin = preferences.getBoolean("firstlogin", true);
		// These values are reset on every launch of the login screen.
		preferences.edit().putString("difference", "").commit();
		preferences.edit().putString("currentdatetime", "").commit();

		// The default is true, so on first launch both fields get "" and the box is ticked.
		if (preferences.getBoolean("rememberme", true)) {
			usernameInput.setText(preferences.getString("username", ""));
			passwordInput.setText(preferences.getString("password", ""));
			rememberCheckBox.setChecked(preferences.getBoolean("rememberme", true));
		}

		// When started from a notification, the flag is saved and the button's listener runs at
		// once, with no tap, using the filled-in credentials.
		if (getIntent().getBooleanExtra("isnotification", false)) {
			preferences.edit().putBoolean("isnotification", true).commit();
			loginButton.callOnClick();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so onPrepareOptionsMenu can find the server item.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.login, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver in onCreate.
		unregisterReceiver(messageReceiver);
	}

	/**
	 * Handles opening of Server connection settings.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		// Request code 0 matches the case 0 branch in onActivityResult.
		if (item.getItemId() == R.id.action_server) {
			Intent intent = new Intent(LoginActivity.this,
					ConnectionActivity.class);
			startActivityForResult(intent, 0);
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Sets the translated title, then hides the item each time the menu is prepared.
		serverMenuItem = this.menu.findItem(R.id.action_server);
		serverMenuItem.setTitle(serverText);
        serverMenuItem.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Actions taken after returning from server connection settings page.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// If "server" is "0" or unset, the saved credentials are filled back in and login
				// starts again; any other value clears the fields and the stored username and
				// password.
				if (preferences.getString("server", "0").equalsIgnoreCase("0")) {
					pushId = preferences.getString("pushid", "");
					usernameInput.setText(preferences.getString("username", ""));
					passwordInput.setText(preferences.getString("password", ""));
                    attemptLogin();
				} else {
					usernameInput.setText("");
					passwordInput.setText("");
					preferences.edit().putString("username", "").commit();
					preferences.edit().putString("password", "").commit();
				}
			}
			break;
		}
	}

	/**
	 * Handles server response.
	 */
	public void handleLoginResponse(String response) {
		SharedPreferences.Editor editor = preferences.edit();
		try {
			JSONArray jsonArray = new JSONArray(response);

			if (jsonArray.length() == 0) {
				new AlertDialog.Builder(context)
						.setTitle(loginErrorTitle)
						.setMessage(blankReturnError)
						.setPositiveButton(okText, null)
						.show();
			} else {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				Log.e("JsonArray result", response);
				Log.e("JsonArray length", String.valueOf(jsonArray.length()));

				String code = "";
				String languageName = "";

				// Maps the server's language name to a CSV code, for example "English" to "en"; a
				// missing, empty or unknown name gives "chs".
				if (jsonObject.has("languageCode")) {
					languageName = jsonObject.getString("languageCode");
					if (languageName == null || languageName.isEmpty()) {
						languageName = "SimplifiedChinese";
					}
					if (languageName.equalsIgnoreCase("SimplifiedChinese")) {
						code = "chs";
					} else if (languageName.equalsIgnoreCase("English")) {
						code = "en";
					} else if (languageName.equalsIgnoreCase("Spain")) {
						code = "es";
					} else if (languageName.equalsIgnoreCase("Arabic")) {
						code = "ar";
					} else if (languageName.equalsIgnoreCase("Thai")) {
						code = "th";
					} else if (languageName.equalsIgnoreCase("Indonesian")) {
						code = "id";
					} else if (languageName.equalsIgnoreCase("Malay")) {
						code = "my";
					} else if (languageName.equalsIgnoreCase("TraditionalChinese")) {
						code = "cht";
					} else if (languageName.equalsIgnoreCase("Vietnamese")) {
						code = "vn";
					} else if (languageName.equalsIgnoreCase("German")) {
						code = "de";
					} else if (languageName.equalsIgnoreCase("Portuguese")) {
						code = "pt";
					} else if (languageName.equalsIgnoreCase("Hindi")) {
						code = "in";
					} else {
						code = "chs";
					}
				} else {
					code = "chs";
				}

				Log.e("language", code);

				// These fields are stored before rightAccess is checked, so even a response that
				// ends in a dialog updates them.
				editor.putString("userid", jsonObject.getString("ID")).commit();

				editor.putString("fullname", jsonObject.getString("Username")).commit();
				editor.putString("rightaccess", jsonObject.getString("rightAccess")).commit();
				editor.putString("cYear", jsonObject.getString("cYear")).commit();
				editor.putString("cMonth", jsonObject.getString("cMonth")).commit();
				editor.putString("cDay", jsonObject.getString("cDay")).commit();
				editor.putString("cHour", jsonObject.getString("cHour")).commit();
				editor.putString("cMinute", jsonObject.getString("cMinute")).commit();
				editor.putString("cSecond", jsonObject.getString("cSecond")).commit();
				// getString returns "null" for a JSON null, and that case is stored as "0.00" so
				// updateServerTime can parse it.
				editor.putString("timezone", jsonObject.getString("timezone").equalsIgnoreCase("null") ? "0.00"
						: jsonObject.getString("timezone")).commit();
				// servertimezone is a nested object, and only its TotalHours value is kept.
				editor.putString("servertimezone", jsonObject.getJSONObject("servertimezone").getString("TotalHours")).commit();
				editor.putString("language", code).commit();

				// Optional keys get defaults when missing: payCycle "1", weekOn "0", payStart "".
				if (jsonObject.has("payCycle")) {
					editor.putString("payCycle", jsonObject.getString("payCycle")).commit();
				} else {
					editor.putString("payCycle", "1").commit();
				}

				if (jsonObject.has("weekOn")) {
					editor.putString("weekOn", jsonObject.getString("weekOn")).commit();
				} else {
					editor.putString("weekOn", "0").commit();
				}

				if (jsonObject.has("payStart")) {
					editor.putString("payStart", jsonObject.getString("payStart")).commit();
				} else {
					editor.putString("payStart", "").commit();
				}

				editor.putString("companyuserid", jsonObject.getString("CompanyUserID")).commit();

				int rightAccess = Integer.parseInt(jsonObject.getString("rightAccess"));

				// Codes 1, 4, 5 and 100 set adminaccess, whichever page or dialog follows.
				if(rightAccess == 1 || rightAccess == 4 || rightAccess == 5 || rightAccess == 100){
					editor.putBoolean("adminaccess", true).commit();
				} else {
                    editor.putBoolean("adminaccess", false).commit();
                }

				Log.d("rightAccess", jsonObject.getString("rightAccess"));
				// The branch, department and section status values are stored only when present,
				// and only on the paths that open the main page.
				if (branchMode) {
					if (Integer.parseInt(jsonObject.getString("rightAccess")) == 0
							|| Integer.parseInt(jsonObject.getString("rightAccess")) == 6) {

						if (jsonObject.has("BranchStatus")) {
							editor.putString("branch", jsonObject.getString("BranchStatus")).commit();
						}
						if (jsonObject.has("DepartmentStatus")) {
							editor.putString("department", jsonObject.getString("DepartmentStatus")).commit();
						}
						if (jsonObject.has("SectionStatus")) {
							editor.putString("section", jsonObject.getString("SectionStatus")).commit();
						}
						startMainPage(2);
					} else {
						new AlertDialog.Builder(context)
								.setTitle(errorTitle)
								.setMessage(blankReturnError)
								.setPositiveButton(okText, null)
								.show();
					}
				} else {
				    int accessRight = Integer.parseInt(jsonObject.getString("rightAccess"));
					// Codes 1, 6 and 100 open mode 2, after the branch, department and section
					// values are stored.
					if (accessRight == 1 || accessRight == 6 || accessRight == 100) {
						if (jsonObject.has("BranchStatus")) {
							editor.putString("branch", jsonObject.getString("BranchStatus")).commit();
						}
						if (jsonObject.has("DepartmentStatus")) {
							editor.putString("department", jsonObject.getString("DepartmentStatus")).commit();
						}
						if (jsonObject.has("SectionStatus")) {
							editor.putString("section", jsonObject.getString("SectionStatus")).commit();
						}

						startMainPage(2);
					} else if (accessRight == 2) {
						new AlertDialog.Builder(context)
								.setTitle(wrongUserTitle)
								.setMessage(authenticationFailText)
								.setPositiveButton(okText, null)
								.show();
					} else if (accessRight == 8) {
						new AlertDialog.Builder(context)
								.setTitle(noLoginPermissionTitle)
								.setMessage(noLoginPermissionError)
								.setPositiveButton(okText, null)
								.show();
					} else if (accessRight == 9) {
						new AlertDialog.Builder(context)
								.setTitle(loginAlertTitle)
								.setMessage(access9Ask)
								.setPositiveButton(yesText,
										new LoginPushIdListener(this))
								.setNegativeButton(noText, null).show();
					} else if (accessRight == 10) {
						new AlertDialog.Builder(context)
								.setTitle(loginAlertTitle)
								.setMessage(access10Ask)
								.setPositiveButton(yesText,
										new LoginEncryptListener(this))
								.setNegativeButton(noText, null).show();
					} else if (accessRight == 11) {
						new AlertDialog.Builder(context)
								.setTitle(loginAlertTitle)
								.setMessage(access11Ask)
								.setPositiveButton(yesText,
										new LoginReportListener(this))
								.setNegativeButton(noText, null).show();
					} else if (accessRight == 101) {
						new AlertDialog.Builder(context)
								.setTitle(noLoginPermissionTitle)
								.setMessage(noLoginPermissionError)
								.setPositiveButton(okText, null).show();
					} else if (accessRight == 500) {
						new AlertDialog.Builder(context)
								.setTitle(loginErrorTitle)
								.setMessage(access500Ask)
								.setPositiveButton(okText, null).show();
					} else {

						if (jsonObject.has("BranchStatus")) {
							editor.putString("branch", jsonObject.getString("BranchStatus")).commit();
						}
						if (jsonObject.has("DepartmentStatus")) {
							editor.putString("department", jsonObject.getString("DepartmentStatus")).commit();
						}
						if (jsonObject.has("SectionStatus")) {
							editor.putString("section", jsonObject.getString("SectionStatus")).commit();
						}

						startMainPage(1);
					}
				}
			}

		} catch (JSONException e1) {
			Log.d("JSONException outside", e1.getLocalizedMessage());
			new AlertDialog.Builder(context)
					.setTitle(loginErrorTitle)
					.setMessage(noDataFoundError)
					.setPositiveButton(okText, null)
					.show();
		}
	}

	// Static, so it holds the activity only through the reference passed in; onReceive shows the
	// "message" extra in the message field, replacing what was there.
	public static class MessageReceiver extends BroadcastReceiver {
	    final LoginActivity activity;

	    public MessageReceiver(LoginActivity activity) {
	        this.activity = activity;
	    }

	    public void onReceive(Context context, Intent intent) {
	        if ("com.wellenia.dianjiangtai.MESSAGE_RECEIVED_ACTION".equals(intent.getAction()))
	            activity.showMessage("message : " + intent.getStringExtra("message") + "\n");
	    }
	}
}
