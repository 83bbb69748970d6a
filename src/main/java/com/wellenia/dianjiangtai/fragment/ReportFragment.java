/*
 * Builds a report screen where the user picks a report type, a user and a date range, and then
 * gets the report as a PDF. init runs initPreferences, loadStrings and bindViews in that order.
 * Preferences choose the server mode, the language, the layout and an off-screen WebView with a
 * JavaScript bridge; localized strings fill the labels and date names; bindViews wires the
 * listeners, seeds the dates from the pay cycle and starts loading the user list. In server mode
 * 0, submitReport packs credentials, role, type, dates and user id into reportUrl and loads a
 * local asset page. In any other mode it starts ReportDownloadTask on the stored ReportURL, and
 * downloadFile writes the PDF to downloadDir while reporting percent progress. Helper listener and
 * callback classes receive this fragment and share its fields, such as startDate, endDate,
 * isDownloading and the views.
 */
package com.wellenia.dianjiangtai.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellenia.dianjiangtai.MainActivity;
import com.wellenia.dianjiangtai.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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

/**
 * Reporting
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ReportFragment extends Fragment {

	/** task that downloads the report file */
	public static ReportDownloadTask downloadTask;

	LinearLayout webReportLayout, cloudReportLayout;
	TextView reportNameText;
	FrameLayout bottomLayout;
	ImageView startDateIcon, endDateIcon, downloadIcon;
	TextView selectedStartDateText, selectedEndDateText;
	TextView progressStatusText;
	Button selectButton;
	private ProgressBar progressBar;
	ProgressBar userStatusProgressBar;
	Spinner typeSpinner, userSpinner;

	private TextView reportTypeText, userText, startDateLabel, endDateLabel,
			proceedToText, progressTitleText;
	LinearLayout startDateLayout, endDateLayout, proceedLayout, progressLayout;
	private LinearLayout cancelProceedLayout, userLayout;
	private Button openButton, backButton;

	public ViewGroup container;
	public View rootView;
	public LayoutInflater inflater;
	/**
	 * downloadFile overwrites this default with the localized name of the selected report type
	 * before each download.
	 */
	public String fileName = "testing";
	/** specifies the start date for the report generated */
	public String startDate;
	/** specifies the end date for the report generated */
	public String endDate;
	/** specifies the server URL */
	public String serverUrl;
	/** specifies the server service */
	public String serverService;
	/** specifies the report request data or the URL for the report */
	public String reportUrl;
	/** specifies todays date */
	public String todayDate;

	/**
	 * Created in initPreferences and not attached to rootView here; it only runs the asset page's
	 * JavaScript, which reaches Java through the JSInterface bridge.
	 */
	private WebView webView;

	/**
	 * Filled by loadStrings; localizeName maps English month names, or two-digit month numbers
	 * such as "03", to these values.
	 */
	private String januaryName, februaryName, marchName, aprilName, mayName,
			juneName, julyName, augustName, septemberName, octoberName,
			novemberName, decemberName;
	/**
	 * Localized weekday names, filled by loadStrings and returned by localizeName for English day
	 * names.
	 */
	private String sundayName, mondayName, tuesdayName, wednesdayName,
			thursdayName, fridayName, saturdayName;
	/**
	 * setupDates sets these to the current pay period, and isDateRangeValid later resets their
	 * year, month and day from the startDate and endDate strings.
	 */
	private Calendar startCalendar, endCalendar;

	private String reportLabel, userHint, startDateHint, endDateHint,
			etcReportName, tardinessReportName;
	private String loadingMessage;
	private String backLabel, clickToOpenLabel, openThirdPartyLabel,
			openPdfMessage, generateLabel, downloadingMessage;

	/**
	 * Language code from the "language" preference, default "en"; "ar" picks the Arabic layout,
	 * and "chs" or "cht" make formatDate add daySuffix after the day number.
	 */
	String language;
	/**
	 * 0 selects the cloud server form, whose URL comes from the CloudServer preference; any other
	 * value uses ip:port and downloads the stored ReportURL straight away.
	 */
	private int serverMode;
	/**
	 * isEndDateMode tells checkDateRange which bound the open picker is editing; isArabic is set
	 * by loadStrings and selects the spinner adapter.
	 */
	boolean isEndDateMode, isArabic = false;

	/** specifies if the file is currently being downloaded */
	public boolean isDownloading = false;

	/**
	 * Fixed folder under the external storage root; downloadFile creates it on demand and writes
	 * each PDF there.
	 */
	String downloadDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/WelleNia/MobileWelleNia/";

	Calendar today;
	/**
	 * Percent from 0 to 100, computed in downloadFile on the worker side and read by
	 * ProgressUpdater on the UI thread.
	 */
	long downloadProgress;
	Context context;
	SharedPreferences prefs;
	String daySuffix, okLabel, selectLabel, cancelLabel, chooseAppMessage,
			tryAgainLabel, noLabel, selectDateMessage, maxDateRangeMessage,
			timeoutTitle, timeoutMessage, errorLabel, cantConnectError,
			cantFindHostError, selectDateError;
	/**
	 * Ids behind userSpinner; submitReport indexes this array with the spinner's selected
	 * position, so it must be filled before a cloud submit.
	 */
	String[] userIds;
	int selectedIndex;

	/**
	 * JavaScript Interface
	 */
	ReportJsBridge jsInterface;

	// Set the date picker listener
	DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(
			this);

	/**
	 * Read the data stream
	 * 
	 * @param ins
	 *            server response stream
	 * @return content of the stream in string
	 * @throws IOException
	 *             IO Exception
	 */
	private static String readStream(InputStream ins) throws IOException {
		// readLine strips line terminators, so a multi-line response comes back as one joined
		// string.
		BufferedReader r = new BufferedReader(new InputStreamReader(ins));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
		}
		// Closes the stream passed in, so callers such as fetchUrl do not close it themselves.
		ins.close();
		return total.toString();
	}

	/**
	 * convert the calendar object
	 * 
	 * @param day
	 *            calendar object which holds date value
	 * @param isFullFormat
	 *            true for the localized form with day name (and day suffix
	 *            for Chinese), false for yyyy-MM-dd
	 * @return the formatted date
	 */
	private String formatDate(Calendar day, boolean isFullFormat) {
		// Wraps the calendar's instant in a Date so SimpleDateFormat can produce the weekday and
		// month names.
		Date fullDate = new Date();
		fullDate.setTime(day.getTimeInMillis());

		// The US locale always yields English names such as "Monday", which are the keys
		// localizeName understands, whatever the device locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE",
				java.util.Locale.US);
		String dayName = localizeName(String.valueOf(formatter
				.format(fullDate)));

		// Always two digits, so day 5 becomes "05" in both the display text and the machine form.
		String dayNumber = String.valueOf(DateFormat.format("dd", day));
		formatter = new SimpleDateFormat("MMMM", java.util.Locale.US);
		String monthName = localizeName(String.valueOf(formatter
				.format(fullDate)));
		String year = String.valueOf(DateFormat.format("yyyy", day));

		// The "date" preference picks the order: "0" gives month-day-year, "1" gives
		// day-month-year, and any other value gives year-month-day.
		String dp = prefs.getString("date", "0");
		String dateText;

		// For Chinese, daySuffix follows the day number; with order "0" the result reads "<day>,
		// <month> 05<suffix>, <year>".
		if (language.equalsIgnoreCase("chs")
				|| language.equalsIgnoreCase("cht")) {
			if (dp.equalsIgnoreCase("0"))
				dateText = dayName + ", " + monthName + " " + dayNumber
						+ daySuffix + ", " + year;
			else if (dp.equalsIgnoreCase("1"))
				dateText = dayName + ", " + dayNumber + daySuffix + " "
						+ monthName + ", " + year;
			else
				dateText = dayName + ", " + year + " " + monthName + ", "
						+ dayNumber + daySuffix;
		} else {
			if (dp.equalsIgnoreCase("0"))
				dateText = dayName + ", " + monthName + " " + dayNumber + ", "
						+ year;
			else if (dp.equalsIgnoreCase("1"))
				dateText = dayName + ", " + dayNumber + " " + monthName + ", "
						+ year;
			else
				dateText = dayName + ", " + year + " " + monthName + ", "
						+ dayNumber;
		}

		// Machine form yyyy-MM-dd, for example "<year>-03-05"; startDate and endDate hold this
		// form, and the range checks split it on "-".
		String returnString = year + "-"
				+ String.valueOf(DateFormat.format("MM", day)) + "-"
				+ dayNumber;

		// The localized text is chosen only for display; logic and reportUrl use the numeric form.
		if (isFullFormat) {
			returnString = dateText;
		}

		return returnString;
	}

	/**
	 * Validate date selection
	 * 
	 * @param year
	 *            selected year
	 * @param month
	 *            selected month
	 * @param day
	 *            selected day
	 * @return true if the date is within the specified range, false otherwise
	 */
	final boolean checkDateRange(int year, int month, int day) {
		// Logs the picker mode as the tag and the candidate date as the message.
		Log.d(String.valueOf(isEndDateMode),
				String.valueOf(year) + "/" + String.valueOf(month) + "/"
						+ String.valueOf(day));

		// In end-date mode the candidate must not be later than the stored endDate; in start mode
		// it must not be earlier than startDate. Equal dates pass in both modes.
		if (isEndDateMode) {
			Log.d("sEndDate", endDate);

			// endDate must be in formatDate's numeric form; parseInt("05") gives 5, so the leading
			// zeros are harmless.
			String[] eDate = endDate.split("-");

			int eDay = Integer.parseInt(eDate[2]);
			int eMonth = Integer.parseInt(eDate[1]);
			int eYear = Integer.parseInt(eDate[0]);

			// Compares year, then month, then day, taking the stored month as 1-based, so the
			// month argument is compared on that scale too.
			if ((year > eYear)
					|| (year == eYear && month > eMonth)
					|| (year == eYear && month == eMonth && day > eDay)) {
				return false;
			}
		} else {
			String[] sDate = startDate.split("-");

			int sDay = Integer.parseInt(sDate[2]);
			int sMonth = Integer.parseInt(sDate[1]);
			int sYear = Integer.parseInt(sDate[0]);

			if ((year < sYear)
					|| (year == sYear && month < sMonth)
					|| (year == sYear && month == sMonth && day < sDay)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Localisation of string text for certain names in English to translated
	 * versions
	 * 
	 * @param eng
	 *            : string
	 * @return translated string
	 */
	final String localizeName(String eng) {
		// Any input that matches no name or month number returns an empty string.
		String result = "";

		// Matching ignores case, and weekdays are checked before months; for example "march" or
		// "03" both return marchName.
		if (eng.equalsIgnoreCase("Sunday")) {
			result = sundayName;
		} else if (eng.equalsIgnoreCase("Monday")) {
			result = mondayName;
		} else if (eng.equalsIgnoreCase("Tuesday")) {
			result = tuesdayName;
		} else if (eng.equalsIgnoreCase("Wednesday")) {
			result = wednesdayName;
		} else if (eng.equalsIgnoreCase("Thursday")) {
			result = thursdayName;
		} else if (eng.equalsIgnoreCase("Friday")) {
			result = fridayName;
		} else if (eng.equalsIgnoreCase("Saturday")) {
			result = saturdayName;
		} else if (eng.equalsIgnoreCase("January") || eng.equalsIgnoreCase("01")) {
			result = januaryName;
		} else if (eng.equalsIgnoreCase("February")
				|| eng.equalsIgnoreCase("02")) {
			result = februaryName;
		} else if (eng.equalsIgnoreCase("March") || eng.equalsIgnoreCase("03")) {
			result = marchName;
		} else if (eng.equalsIgnoreCase("April") || eng.equalsIgnoreCase("04")) {
			result = aprilName;
		} else if (eng.equalsIgnoreCase("May") || eng.equalsIgnoreCase("05")) {
			result = mayName;
		} else if (eng.equalsIgnoreCase("June") || eng.equalsIgnoreCase("06")) {
			result = juneName;
		} else if (eng.equalsIgnoreCase("July") || eng.equalsIgnoreCase("07")) {
			result = julyName;
		} else if (eng.equalsIgnoreCase("August") || eng.equalsIgnoreCase("08")) {
			result = augustName;
		} else if (eng.equalsIgnoreCase("September")
				|| eng.equalsIgnoreCase("09")) {
			result = septemberName;
		} else if (eng.equalsIgnoreCase("October") || eng.equalsIgnoreCase("10")) {
			result = octoberName;
		} else if (eng.equalsIgnoreCase("November")
				|| eng.equalsIgnoreCase("11")) {
			result = novemberName;
		} else if (eng.equalsIgnoreCase("December") || eng.equalsIgnoreCase("12")) {
			result = decemberName;
		}

		// Debug traces of two loaded names and of each lookup's input and output.
		Log.d("feb - " + februaryName, "wed - " + wednesdayName);
		Log.d("input - " + eng, "output - " + result);

		return result;
	}

	/**
	 * initialise preferences
	 */
	private void initPreferences() {

		// Takes the hosting activity as context, so the fragment must be attached when init runs.
		context = getActivity();

		((MainActivity) getActivity()).setCurrentFragment("report", this.getTag());

		// Logs the fragment tag just registered with the activity as the current "report" screen.
		Log.d("fragment tag", "report - " + this.getTag());

		// MODE_MULTI_PROCESS makes reads see values written to this preference file by other
		// processes.
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE
				| Context.MODE_MULTI_PROCESS);

		// The "server" preference is stored as a string; a non-numeric value would make parseInt
		// throw here.
		serverMode = Integer.parseInt(prefs.getString("server", "0"));

		String cloudserver = prefs.getString("CloudServer", getResources()
				.getString(R.string.cloudserver));

		serverService = prefs.getString("ServerService", getResources()
				.getString(R.string.serverservice));
		String serverIP = prefs.getString("ip",
				getResources().getString(R.string.serverservice));
		String serverPort = prefs.getString("port",
				getResources().getString(R.string.serverservice));

		serverUrl = (String.valueOf(serverMode).equalsIgnoreCase("0")) ? cloudserver
				: serverIP + ":" + serverPort;

		// The language decides which layout is inflated; inflater and container must already be
		// set, which onCreateView does before calling init.
		language = prefs.getString("language", "en");

		if (language.equalsIgnoreCase("ar")) {
			rootView = inflater.inflate(R.layout.fragment_report_ar, container,
					false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_report, container,
					false);
		}

		// This WebView is not placed in any layout; it exists to run the bundled page's script.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		// These two file-URL settings exist only from Jelly Bean on, so older devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		jsInterface = new ReportJsBridge(this);
		// Adds the bridge under the name "JSInterface" before any loadUrl, so the page's script
		// can call back into ReportJsBridge.
		webView.addJavascriptInterface(jsInterface, "JSInterface");
	}

	/**
	 * Evaluates JavaScript code
	 * 
	 * @param str
	 *            JavaScript code that you want to call.
	 */
	final void evaluateScript(String str) {
		// From KitKat on, the script's return value goes to ReportScriptCallback; older versions
		// run it as a javascript: URL, which returns nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(str, new ReportScriptCallback(this));
		} else {
			webView.loadUrl("javascript:" + str);
		}
	}

	/**
	 * Download a report
	 * 
	 * @param str
	 *            a report url
	 * @return a file name, or an error code
	 */
	final String downloadFile(String str) {
		// Returns the saved file name on success, otherwise "timeout", "wronghost" or an HTTP
		// status message. It posts progress with runOnUiThread, so it is meant to run off the UI
		// thread.
		try {
			// Position 0 is the first report type and any other position the second, matching the
			// order of the type spinner set up in bindViews.
			if (typeSpinner.getSelectedItemPosition() == 0) {
				fileName = etcReportName;
			} else {
				fileName = tardinessReportName;
			}
			File dir = new File(downloadDir);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Each type reuses one file name, so a new download of that type replaces the earlier
			// PDF.
			File tFile = new File(dir, fileName + ".pdf");
			try {
				// If the file already exists, createNewFile leaves it alone, and FileOutputStream
				// truncates it below.
				tFile.createNewFile();
			} catch (IOException e) {
				Log.d("dlFile IOException", e.getMessage());
				// Failing to create the file reports the same "wronghost" code as a network
				// failure.
				return "wronghost";
			}

			URL url = new URL(str);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.connect();

			// Any non-200 status returns text such as "Server returned HTTP 404 Not Found" in
			// place of a file name.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + c.getResponseCode() + " "
						+ c.getResponseMessage();
			}

			// getContentLength returns -1 when the server sends no length; the progress update
			// below is then skipped.
			int len = c.getContentLength();
			InputStream is = c.getInputStream();
			OutputStream fos = new FileOutputStream(tFile);
			long total = 0;
			byte data[] = new byte[4096];
			int count;
			try {
				while ((count = is.read(data)) != -1) {
					total += count;
					if (len > 0) {
						// The long arithmetic avoids int overflow; for example, 2048 bytes read of
						// 8192 gives 2048*100/8192 = 25.
						downloadProgress = total * 100 / len;
						progressBar.setProgress((int) downloadProgress);

						// ProgressUpdater writes the percent on the UI thread, because views must
						// be updated there.
						getActivity().runOnUiThread(new ProgressUpdater(this));
					}
					fos.write(data, 0, count);
				}
			} finally {
				fos.close();
				is.close();
				c.disconnect();
			}

			try {
				// Waits half a second after the transfer before returning the file name.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (SocketTimeoutException e) {
			Log.d("SocketTimeoutException", e.getMessage());
			return "timeout";
		} catch (Exception e) {
			Log.d("downloadFile Exception", String.valueOf(e.getMessage()));
			return "wronghost";
		}

		// The result is a bare name such as "<report>.pdf", relative to downloadDir.
		return fileName + ".pdf";
	}

	/**
	 * Load all the strings from localization or set with the defaults
	 */
	private void loadStrings() {
		// Each label comes from the DianJiangTai_Language preferences and falls back to the
		// bundled string resource when the key is missing.
		context = getActivity();
		// Replaces the multi-process preferences instance set by initPreferences with a plain
		// private one for the same file.
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		SharedPreferences lang = context.getSharedPreferences(
				"DianJiangTai_Language", Context.MODE_PRIVATE);

		okLabel = lang.getString("ok", getResources().getString(R.string.btn_ok));
		selectLabel = lang.getString("select",
				getResources().getString(R.string.btn_select));

		cancelLabel = lang.getString("cancel", getResources().getString(R.string.btn_cancel));
		backLabel = lang.getString("back", getResources().getString(R.string.action_back));
		clickToOpenLabel = lang.getString("clickopenreport",
				getResources().getString(R.string.report_clicktoopen));
		openThirdPartyLabel = lang.getString("btnopen3rdparty",
				getResources().getString(R.string.btn_open));

		tryAgainLabel = lang.getString("btn_tryagain",
				getResources().getString(R.string.btn_tryagain));

		noLabel = lang.getString("no", getResources().getString(R.string.btn_no));
		generateLabel = lang.getString("generate",
				getResources().getString(R.string.btn_generate));

		openPdfMessage = lang.getString("msgopen3rdparty",
				getResources().getString(R.string.openpdf));
		// Turns literal backslash-n sequences in the stored text into real line breaks.
		openPdfMessage = openPdfMessage.replaceAll("\\\\n", "\\\n");
		maxDateRangeMessage = lang.getString("msgmaxdaterange",
				getResources().getString(R.string.maxdaterange));

		reportLabel = lang.getString("report", getResources().getString(R.string.report));
		userHint = lang.getString("user",
				getResources().getString(R.string.selecteduser));
		startDateHint = lang.getString("startdate",
				getResources().getString(R.string.startdate));
		endDateHint = lang.getString("enddate", getResources().getString(R.string.enddate));

		etcReportName = lang.getString("etcreport",
				getResources().getString(R.string.report_etc));
		tardinessReportName = lang.getString("tardinessreport",
				getResources().getString(R.string.report_tardiness));
		errorLabel = lang.getString("error", getResources().getString(R.string.error));
		selectDateMessage = lang.getString("selectadate",
				getResources().getString(R.string.selectadate));
		chooseAppMessage = lang.getString("chooseapp",
				getResources().getString(R.string.chooseapp));
		timeoutTitle = lang.getString("titletimeout",
				getResources().getString(R.string.titletimeout));
		timeoutMessage = lang.getString("msgtimeout",
				getResources().getString(R.string.msgtimeout));

		sundayName = lang.getString("sun", getResources().getString(R.string.sun));
		mondayName = lang.getString("mon", getResources().getString(R.string.mon));
		tuesdayName = lang.getString("tue", getResources().getString(R.string.tue));
		wednesdayName = lang.getString("wed", getResources().getString(R.string.wed));
		thursdayName = lang.getString("thu", getResources().getString(R.string.thu));
		fridayName = lang.getString("fri", getResources().getString(R.string.fri));
		saturdayName = lang.getString("sat", getResources().getString(R.string.sat));
		januaryName = lang.getString("jan", getResources().getString(R.string.jan));
		februaryName = lang.getString("feb", getResources().getString(R.string.feb));
		marchName = lang.getString("mar", getResources().getString(R.string.mar));
		aprilName = lang.getString("apr", getResources().getString(R.string.apr));
		mayName = lang.getString("may", getResources().getString(R.string.may));
		juneName = lang.getString("jun", getResources().getString(R.string.jun));
		julyName = lang.getString("jul", getResources().getString(R.string.jul));
		augustName = lang.getString("aug", getResources().getString(R.string.aug));
		septemberName = lang.getString("sep", getResources().getString(R.string.sep));
		octoberName = lang.getString("oct", getResources().getString(R.string.oct));
		novemberName = lang.getString("nov", getResources().getString(R.string.nov));
		decemberName = lang.getString("dec", getResources().getString(R.string.dec));

		// daySuffix is used only by formatDate for the Chinese language codes.
		daySuffix = lang.getString("chday", getResources().getString(R.string.chday));

		selectDateError = lang.getString("report_selectdate_error",
				getResources().getString(R.string.selectperiod));

		cantConnectError = lang.getString("conn_cantconnect_error",
				getResources().getString(R.string.conn_cantconnect_error));
		cantFindHostError = lang.getString("conn_cantfindhost_error",
				getResources().getString(R.string.conn_cantfindhost_error));

		downloadingMessage = lang.getString("downloadingreport",
				getResources().getString(R.string.report_downloding));
		downloadingMessage = downloadingMessage.replaceAll("\\\\n", "\\\n");
		loadingMessage = lang.getString("report_loading",
				getResources().getString(R.string.report_loading));
		loadingMessage = loadingMessage.replaceAll("\\\\n", "\\\n");

		// Reads the same "language" key as initPreferences; only "ar" sets isArabic.
		String languageCode = prefs.getString("language", "en");

		if (languageCode.equalsIgnoreCase("ar")) {
			isArabic = true;
		}
	}

	/**
	 * Initialize components
	 */
	private void bindViews() {
		// Needs rootView from initPreferences and the labels from loadStrings, which is why init
		// calls this last.
		webReportLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_webreport);

		reportNameText = (TextView) rootView.findViewById(R.id.tv_report_name);
		openButton = (Button) rootView.findViewById(R.id.btn_report_open);
		// Each listener helper receives this fragment so it can use its fields and methods.
		openButton.setOnClickListener(new OpenButtonListener(this));
		openButton.setText(openThirdPartyLabel);
		backButton = (Button) rootView.findViewById(R.id.btn_report_back);
		backButton.setOnClickListener(new BackButtonListener(this));
		backButton.setText(backLabel);

		cloudReportLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_cloudreport);

		userLayout = (LinearLayout) rootView.findViewById(R.id.v_report_user);
		startDateLayout = (LinearLayout) rootView
				.findViewById(R.id.v_report_startdate);
		// The start and end date rows open the date picker through their own listeners.
		startDateLayout.setOnClickListener(new StartDateClickListener(this));
		endDateLayout = (LinearLayout) rootView
				.findViewById(R.id.v_report_enddate);
		endDateLayout.setOnClickListener(new EndDateClickListener(this));
		cancelProceedLayout = (LinearLayout) rootView
				.findViewById(R.id.v_report_cancelproceedto);
		// Cancel and proceed rows in the bottom area each get their own handler.
		cancelProceedLayout.setOnClickListener(new CancelClickListener(this));
		proceedLayout = (LinearLayout) rootView
				.findViewById(R.id.v_report_proceedto);
		proceedLayout.setOnClickListener(new ProceedClickListener(this));
		progressLayout = (LinearLayout) rootView.findViewById(R.id.v_report_pb);
		bottomLayout = (FrameLayout) rootView.findViewById(R.id.v_report_bottom);

		reportTypeText = (TextView) rootView.findViewById(R.id.tv_report_type);
		userText = (TextView) rootView.findViewById(R.id.tv_report_user);
		startDateLabel = (TextView) rootView.findViewById(R.id.tv_report_startdate);
		selectedStartDateText = (TextView) rootView
				.findViewById(R.id.tv_report_selectedstartdate);
		endDateLabel = (TextView) rootView.findViewById(R.id.tv_report_enddate);
		selectedEndDateText = (TextView) rootView
				.findViewById(R.id.tv_report_selectedenddate);
		proceedToText = (TextView) rootView.findViewById(R.id.tv_report_proceedto);
		((TextView) rootView.findViewById(R.id.tv_report_open))
				.setText(openPdfMessage);
		progressTitleText = (TextView) rootView.findViewById(R.id.tv_report_pbtitle);
		progressStatusText = (TextView) rootView.findViewById(R.id.tv_report_pbstatus);

		reportTypeText.setText(reportLabel);
		userText.setText(userHint);
		startDateLabel.setText(startDateHint);
		endDateLabel.setText(endDateHint);
		proceedToText.setText(clickToOpenLabel);
		progressTitleText.setText(downloadingMessage);

		startDateIcon = (ImageView) rootView.findViewById(R.id.img_report_startdate);
		endDateIcon = (ImageView) rootView.findViewById(R.id.img_report_enddate);
		downloadIcon = (ImageView) rootView.findViewById(R.id.img_report_download);
		selectButton = (Button) rootView.findViewById(R.id.btn_report_select);
		selectButton.setOnClickListener(new SelectClickListener(this));
		selectButton.setText(generateLabel);
		userSpinner = (Spinner) rootView.findViewById(R.id.spin_report_user);
		userStatusProgressBar = (ProgressBar) rootView
				.findViewById(R.id.pb_report_userstatus);
		typeSpinner = (Spinner) rootView.findViewById(R.id.spin_report_type);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_report);
		// Max 100 matches the percent values that downloadFile produces.
		progressBar.setMax(100);

		// The array order sets the spinner positions, which downloadFile maps to file names and
		// submitReport sends as the type index.
		String[] reportTypes = new String[2];
		reportTypes[0] = etcReportName;
		reportTypes[1] = tardinessReportName;

		// The adapter class is chosen by language, giving an Arabic or a Latin presentation of the
		// same entries.
		if (isArabic) {
			SpinnerAdapters.ArabicSpinnerAdapter adapter = new SpinnerAdapters.ArabicSpinnerAdapter(
					context, reportTypes);
			typeSpinner.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			SpinnerAdapters.LatinSpinnerAdapter adapter = new SpinnerAdapters.LatinSpinnerAdapter(
					context, reportTypes);
			typeSpinner.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// Runs before setupDates; in non-cloud mode it already calls submitReport, which in that
		// branch only needs the ReportURL preference.
		updateLayoutVisibility();
		setupDates();

		// The user spinner stays hidden behind a progress indicator while the user list is being
		// set up.
		userSpinner.setVisibility(View.GONE);
		userStatusProgressBar.setVisibility(View.VISIBLE);

		setupUserSpinner();

		// In admin mode the user row stays visible and Generate starts disabled; in non-admin mode
		// setupUserSpinner hid the row, so Generate is enabled at once.
		if (userLayout.getVisibility() == View.VISIBLE) {
			selectButton.setEnabled(false);
		} else {
			selectButton.setEnabled(true);
		}
	}

	/**
	 * Update layout visibility based on the server mode
	 */
	private void updateLayoutVisibility() {
		// Cloud mode hides the web report panel; other modes hide the cloud form and back button
		// and start the download at once.
		if (serverMode == 0) {
			webReportLayout.setVisibility(View.INVISIBLE);
		} else {
			cloudReportLayout.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			submitReport();
		}

		// The progress panel stays hidden until a cloud submit shows it.
		progressLayout.setVisibility(View.INVISIBLE);

		// The bottom panel is hidden either way; a stored ReportFile only changes the report name
		// text shown in it.
		if (prefs.getString("ReportFile", "").length() == 0) {
			bottomLayout.setVisibility(View.INVISIBLE);
		} else {
			bottomLayout.setVisibility(View.INVISIBLE);
			reportNameText.setText(etcReportName + ".pdf");
		}
	}

	/**
	 * Setup start and end date
	 */
	private void setupDates() {
		// All three calendars start at the current moment, so endCalendar stays today unless the
		// biweekly branch changes it.
		today = Calendar.getInstance();
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// Pay cycle 1 walks back to the week-start day, 2 uses the 1st of the month, 3 uses 14-day
		// blocks anchored at payStart, and 4 uses the 1st or 16th; any other value leaves the
		// start at now.
		int payCycle = Integer.parseInt(prefs.getString("payCycle", "1"));
		// weekOn is stored 0-based, and adding 1 matches Calendar.DAY_OF_WEEK, where Sunday is 1;
		// for example, "1" becomes 2, Monday.
		int weekOnDay = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;
		String payStartDate = prefs.getString("payStart", "");

		Log.d("payStart", payStartDate);
		Log.d("paycycle: " + String.valueOf(payCycle),
				"weekon: " + String.valueOf(weekOnDay) + ", rStart: "
						+ String.valueOf(startCalendar.get(Calendar.DAY_OF_WEEK)));

		if (payCycle == 1) {
			// Steps back at most six days to the most recent week-start day, counting today
			// itself.
			while (startCalendar.get(Calendar.DAY_OF_WEEK) != weekOnDay) {
				startCalendar.add(Calendar.DATE, -1);
			}
		} else if (payCycle == 2) {
			startCalendar.set(Calendar.DAY_OF_MONTH, 1);
		} else if (payCycle == 3) {
			Calendar rPay = Calendar.getInstance();

			SimpleDateFormat _date = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			// An empty payStart anchors the 14-day blocks at today.
			if (payStartDate.isEmpty()) {
				payStartDate = _date.format(new Date());
			}

			while (startCalendar.get(Calendar.DAY_OF_WEEK) != weekOnDay) {
				startCalendar.add(Calendar.DATE, -1);
			}

			try {
				// If parsing fails, rPay keeps the current moment as its anchor.
				rPay.setTime(_date.parse(payStartDate));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			Log.d("1. rStart", formatDate(startCalendar, false));
			Log.d("1. rPay", formatDate(rPay, false));

			// Seconds between the week start and the anchor; the anchor is parsed at midnight, so
			// the time of day adds hours that the day division drops.
			int diffSeconds = Math.round((startCalendar.getTimeInMillis() - rPay
					.getTimeInMillis()) / 1000);
			// Integer division keeps whole 14-day blocks only; for example, a 20-day gap gives
			// 20/14 = 1, so the anchor moves 14 days forward. A negative gap truncates toward
			// zero.
			int days = diffSeconds / 60 / 60 / 24 / 14 * 14;
			rPay.add(Calendar.DATE, days);

			Log.d("diff: " + String.valueOf(diffSeconds) + ", divide: "
					+ String.valueOf(diffSeconds / 60 / 60 / 24),
					"days: " + String.valueOf(days));
			Log.d("2. rStart", formatDate(startCalendar, false));
			Log.d("2. rPay", formatDate(rPay, false));

			// The period runs from the advanced anchor through 13 more days, 14 days inclusive.
			startCalendar.setTimeInMillis(rPay.getTimeInMillis());
			endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
			endCalendar.add(Calendar.DATE, 13);

			// An end date in the future is clamped to the current moment.
			if (endCalendar.after(today)) {
				endCalendar = Calendar.getInstance();
			}

			Log.d("3. rStart", formatDate(startCalendar, false));
			Log.d("3. rEnd", formatDate(endCalendar, false));
		} else if (payCycle == 4) {
			// The US locale guarantees ASCII digits for the parseInt that follows.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String curDate = dateFormat.format(today.getTime());
			String[] currentDate = curDate.split("-");
			int curDay = Integer.parseInt(currentDate[2]);

			// Day 16 or later starts the period on the 16th; days 1 to 15 start it on the 1st.
			if (curDay > 15) {
				startCalendar.set(Calendar.DAY_OF_MONTH, 16);
			} else {
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
			}
		}

		// The numeric forms feed the range checks and reportUrl; todayDate drops the dashes to
		// become yyyyMMdd.
		startDate = formatDate(startCalendar, false);
		endDate = formatDate(endCalendar, false);
		todayDate = formatDate(today, false).replaceAll("-", "");

		Log.d("start date", formatDate(startCalendar, true));
		Log.d("end date", formatDate(endCalendar, true));

		// The display rows show the localized full form of the same dates.
		selectedStartDateText.setText(formatDate(startCalendar, true));
		selectedEndDateText.setText(formatDate(endCalendar, true));

		Log.d("today", todayDate);
	}

	/**
	 * Setup user spinner
	 */
	private void setupUserSpinner() {
		// adminaccess defaults to true; admins get their user list through the login page run in
		// the WebView.
		if (prefs.getBoolean("adminaccess", true)) {
			loadLoginPage();
		} else {
			Log.d("adminaccess",
					String.valueOf(prefs.getBoolean("adminaccess", true)));
			Log.d("userid", prefs.getString("userid", ""));

			// Non-admins get a single entry, their own user id, so submitReport always indexes
			// position 0.
			userIds = new String[1];
			userIds[0] = prefs.getString("userid", "");

			String[] name = new String[1];
			name[0] = prefs.getString("userid", "") + " - "
					+ prefs.getString("fullname", "");

			if (isArabic) {
				SpinnerAdapters.ArabicSpinnerAdapter adapter = new SpinnerAdapters.ArabicSpinnerAdapter(
						context, userIds);
				userSpinner.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				SpinnerAdapters.LatinSpinnerAdapter adapter = new SpinnerAdapters.LatinSpinnerAdapter(
						context, userIds);
				userSpinner.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			// The user row is hidden, which lets bindViews enable the Generate button immediately.
			userLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Validate date range
	 * 
	 * @return true if the date range is valid and false otherwise
	 */
	final boolean isDateRangeValid() {
		// Rebuilds both calendars from the numeric date strings before measuring the span.
		boolean result = true;
		String[] sDate = startDate.split("-");

		int sDay = Integer.parseInt(sDate[2]);
		int sMonth = Integer.parseInt(sDate[1]);
		int sYear = Integer.parseInt(sDate[0]);

		// Calendar months are 0-based, so month 03 from the string becomes index 2; set leaves the
		// time-of-day fields as they were.
		startCalendar.set(sYear, sMonth - 1, sDay);

		String[] eDate = endDate.split("-");

		int eDay = Integer.parseInt(eDate[2]);
		int eMonth = Integer.parseInt(eDate[1]);
		int eYear = Integer.parseInt(eDate[0]);

		endCalendar.set(eYear, eMonth - 1, eDay);

		long diff = endCalendar.getTimeInMillis()
				- startCalendar.getTimeInMillis();
		// Whole days between the two dates, plus one to count both ends; for example, the 1st to
		// the 10th gives 9 + 1 = 10.
		int days = (int) (diff / (24 * 60 * 60 * 1000));

		days = days + 1;

		Log.d("start date - " + startCalendar.getTime(),
				"end date - " + endCalendar.getTime());
		Log.d("start - " + String.valueOf(startCalendar.getTimeInMillis()),
				"end - " + String.valueOf(endCalendar.getTimeInMillis()));
		Log.d("days - " + String.valueOf(days), "diff - " + String.valueOf(diff));

		// Across years, only a December-to-January span under 31 days passes; for example, the
		// 20th of December to the 10th of January is 22 days and valid.
		if (sYear != eYear) {
			if (sMonth == 12 && eMonth == 1) {
				if (days >= 31) {
					result = false;
				}
			} else {
				result = false;
			}
		} else if (sMonth != eMonth && days >= 31) {
			result = false;
		}

		return result;
	}

	/**
	 * Load login page in web view
	 */
	final void loadLoginPage() {
		// Credentials are joined as "username|password" and handed to LoginWebViewClient for the
		// page it handles.
		final String pass = prefs.getString("username", "") + "|"
				+ prefs.getString("password", "");

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new LoginWebViewClient(this, pass));

		// KitKat and later load the page variant with the notification-launch fragment; older
		// versions load the plain page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
	}

	/**
	 * Fetch a response from an URL
	 * 
	 * @param url
	 *            a server url
	 * @return a string containing the server response
	 */
	public String fetchUrl(String url) {
		// An entity with no content stream leaves the empty string as the result.
		String response = "";
		try {
			HttpGet httpget = new HttpGet(url);

			HttpParams httpParameters = new BasicHttpParams();
			// Both the connection timeout and the read timeout are 20 seconds.
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpget);

			HttpEntity httpEntity = httpResponse.getEntity();

			InputStream is = httpEntity.getContent();
			if (is != null) {
				response = readStream(is);
			}
		} catch (ConnectTimeoutException e) {
			Log.d("ConnectTimeoutException", e.getMessage());
			response = "timeout";
		} catch (ConnectException e1) {
			Log.d("ConnectException", e1.getMessage());
			response = "timeout";
		} catch (Exception e) {
			// Any other exception returns "timeout" if it has no message, and "wronghost"
			// otherwise.
			if (e.getMessage() == null) {
				response = "timeout";
			} else {
				e.printStackTrace();
				response = "wronghost";
			}
		}

		return response;
	}

	/**
	 * Initialise
	 */
	public void init() {
		// The order matters: initPreferences inflates rootView and reads the mode and language,
		// loadStrings fills the labels, and bindViews needs both.
		initPreferences();
		loadStrings();
		bindViews();
	}

	/**
	 * Submit request for report
	 */
	public void submitReport() {

		// Re-reads the preferences with multi-process mode so that credentials and ReportURL
		// written elsewhere are seen.
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE
				| Context.MODE_MULTI_PROCESS);

		if (serverMode == 0) { // cloud server

			// Generate is disabled for the length of the cloud request.
			selectButton.setEnabled(false);

			String role = "user";
			if (prefs.getBoolean("adminaccess", true)) {
				role = "administrator";
			}

			// Fields are joined with "|" in a fixed order: userid, username, password, role, type
			// index, start, end, selected user id; userIds must be non-null and a user selected.
			reportUrl = prefs.getString("userid", "") + "|"
					+ prefs.getString("username", "") + "|"
					+ prefs.getString("password", "") + "|" + role + "|"
					+ String.valueOf(typeSpinner.getSelectedItemPosition())
					+ "|" + startDate + "|" + endDate + "|"
					+ userIds[userSpinner.getSelectedItemPosition()];

			webView.setWebChromeClient(new WebChromeClient());

			// ReportWebViewClient handles this page load, which reuses the same asset page as the
			// login flow.
			webView.setWebViewClient(new ReportWebViewClient(this));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
			} else {
				webView.loadUrl("file:///android_asset/www/enc.html");
			}

			// Shows the progress panel and hides the proceed row and download icon until the
			// report is ready.
			bottomLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			proceedLayout.setVisibility(View.INVISIBLE);
			downloadIcon.setVisibility(View.INVISIBLE);

			// Pauses half a second on the calling thread before marking the download as started.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Marks a download as in progress for the other classes that check isDownloading.
			isDownloading = true;

			// Children of the bottom panel stop taking clicks while the download runs.
			for (int i = 0; i < bottomLayout.getChildCount(); i++) {
				bottomLayout.getChildAt(i).setClickable(false);
			}

			((MainActivity) getActivity()).menuButton.setEnabled(false);
			// The menu, spinners and date rows are disabled so the inputs cannot change
			// mid-request.
			typeSpinner.setEnabled(false);
			userSpinner.setEnabled(false);
			startDateLayout.setEnabled(false);
			endDateLayout.setEnabled(false);

			// Resets the progress display to zero for the new request.
			progressStatusText.setText("0%");
			progressBar.setProgress(0);
		} else {

			// Non-cloud mode uses the stored ReportURL; an empty value starts nothing.
			reportUrl = prefs.getString("ReportURL", "");
			if (!reportUrl.isEmpty()) {
				// A new task is created for each submit and kept in the static field so onDestroy
				// can cancel it.
				downloadTask = new ReportDownloadTask(this);
				downloadTask.completed = false;
				downloadTask.execute(reportUrl);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Rebuilds everything on first creation, or when no finished report is offered (proceed
		// row hidden); otherwise it keeps the existing rootView and its state.
		if (rootView == null
				|| (rootView != null && proceedLayout.getVisibility() == View.INVISIBLE)) {
			this.inflater = inflater;
			this.container = container;

			init();
		} else {
			// Detaches the kept rootView from its old parent so it can be returned and attached
			// again.
			onDestroyView();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any running download with interruption when the fragment is destroyed.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	@Override
	public void onDestroyView() {
		// A view that still has a parent cannot be added elsewhere, so it is removed first.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}
}
