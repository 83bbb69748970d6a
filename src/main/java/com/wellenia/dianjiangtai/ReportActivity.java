/*
 * Lets the user choose a report type, a user and a date period inside a pager page, then requests
 * the report or shows one already saved. onCreateView inflates the layout and calls setUp, which
 * runs initWebView (preferences, server type, address, WebView with a JavaScript bridge), then
 * loadStrings (localized labels), then bindViews (views, listeners, adapters), which ends by
 * calling updateVisibility, initDates and initUsers. For server type 0, the user list and the
 * report request both go through a local asset page in the WebView, and loadReport packs the
 * chosen values into a pipe-delimited string. For other server types, the page only shows the
 * report file name stored under "ReportFile". startDate and endDate hold yyyy-MM-dd text that
 * isWithinRange and isWithinMaxRange split on '-', while fetchText and downloadFile do network I/O
 * on the calling thread and report failure as the strings "timeout" or "wronghost".
 */
package com.wellenia.dianjiangtai;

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
import android.text.format.DateUtils;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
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

import adapter.ArabicSpinnerAdapter;
import adapter.DateAdapter;

import com.wellenia.dianjiangtai.object.PageSelectionCallback;

/**
 * Loads user's report and downloads it as a PDF file.
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ReportActivity extends Fragment implements PageSelectionCallback {

	/**
	 * WelleNia misc folder.
	 */
	String reportDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/WelleNia/MobileWelleNia/";

	/**
	 * Built in code by initWebView rather than found in the layout; the login page, the report
	 * request and runJavascript all use this one instance.
	 */
	private WebView webView;
	/**
	 * Exposed to page scripts under the name "JSInterface" by initWebView.
	 */
	ReportJsBridge jsBridge;
	/**
	 * Flag if the language used is Arabic.
	 */
	boolean isArabic = false;

	/**
	 * layoutWebReport and layoutCloudReport are the two panels that updateVisibility and goBack
	 * switch between; layoutProgress holds the download progress and layoutProceedTo the prompt to
	 * open the report.
	 */
	LinearLayout layoutWebReport, layoutCloudReport, layoutProgress, layoutProceedTo;
	private LinearLayout layoutUser, layoutStartDate, layoutEndDate;
	/**
	 * Shown when the "ReportFile" preference is non-empty or when loadReport starts a request.
	 */
	FrameLayout layoutBottom;
	private Button btnOpen, btnBack;
	/**
	 * pbReport runs 0–100, its maximum set in bindViews; loadReport moves it to 10 when a request
	 * starts.
	 */
	ProgressBar pbReport, pbUserStatus;
	TextView tvReportName;
	private TextView tvUser, tvStartDate, tvEndDate, tvProceedTo;
	private TextView tvReportType;
	TextView tvSelectedStartDate, tvSelectedEndDate;
	TextView tvProgressStatus;
	private TextView tvProgressTitle;
	ImageView imgStartDate, imgEndDate;

	/**
	 * Position 0 selects etcReportName and position 1 tardinessReportName; the same position
	 * number is sent as the type field in reportUrl.
	 */
	private Spinner spinType;
	/**
	 * Its selected position is used directly as an index into userIds, so its adapter items must
	 * line up with that array.
	 */
	Spinner spinUser;
	Button btnSelect;
	/**
	 * Null until a user list is set; loadReport returns early while it is null. For a non-admin
	 * account it holds exactly one entry, the stored "userid".
	 */
	String[] userIds;

	/** Start Date Calendar. */
	private Calendar startCalendar;
	/** End Date Calendar. */
	private Calendar endCalendar;
	/** Flag if user is picking Start Date. */
	boolean startDatePicking;
	/** Start Date string for web site submission. */
	public String startDate;
	/** End Date string for web site submission. */
	public String endDate;
	/** Today's date as yyyyMMdd. */
	public String today;
	/**
	 * Reassigned by initWebView, loadStrings and loadReport, each time to the "DianJiangTai"
	 * preferences file.
	 */
	SharedPreferences prefs;
	Context context;
	/**
	 * Captured once in initDates; it is the source of today and the upper limit for a biweekly end
	 * date.
	 */
	Calendar nowCalendar;

	/**
	 * Web site address.
	 */
	public String serverAddress;
	/**
	 * Host web site service.
	 */
	public String serverService;

	int pendingIndex;
	/**
	 * Listener for the date picker dialogs.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new ReportDateSetListener(this);
	/**
	 * Localized day and month names from loadStrings; localizeDayOrMonth returns them for English
	 * names or two-digit month numbers.
	 */
	private String sundayName;
	private String mondayName;
	private String tuesdayName;
	private String wednesdayName;
	private String thursdayName;
	private String fridayName;
	private String saturdayName;
	private String januaryName;
	private String februaryName;
	private String marchName;
	private String aprilName;
	private String mayName;
	private String juneName;
	private String julyName;
	private String augustName;
	private String septemberName;
	private String octoberName;
	private String novemberName;
	private String decemberName;
	/**
	 * Server type selected
	 */
	private int serverType;
	/**
	 * Label of the open button.
	 */
	private String openButtonLabel;
	String tryAgainLabel;
	/**
	 * Label, "No"
	 */
	String noLabel;
	private String openPdfMessage;
	String maxRangeMessage;
	String errorLabel;
	String selectDateMessage;
	String chooseAppMessage;
	String timeoutTitle;
	String timeoutMessage;
	String cantConnectMessage;
	String cantFindHostMessage;
	private String loadingMessage;
	String selectPeriodMessage;
	private String downloadingMessage;
	private String reportLabel;
	private String userLabel;
	private String startDateLabel;
	private String endDateLabel;
	/**
	 * Used both as the first report-type spinner label and as the base of the saved PDF file name;
	 * tardinessReportName plays the same two roles for the second type.
	 */
	private String etcReportName;
	private String tardinessReportName;
	/**
	 * Overwritten by downloadFile from the type spinner, so the initial text lasts only until the
	 * first download.
	 */
	public String reportName = "testing";
	private String backLabel;
	String okLabel;
	String selectLabel;
	/**
	 * Label, "Cancel"
	 */
	String cancelLabel;
	private String clickToOpenMessage;

	/**
	 * Checks the picked date against the current end date while startDatePicking is set,
	 * otherwise against the current start date.
	 * 
	 */
	final boolean isWithinRange(int year, int month, int day) {
		// The month argument is compared directly with the month field of the string, so it must
		// be 1-based (1–12), not 0-based as Calendar uses.
		boolean result = true;
		Log.d(String.valueOf(startDatePicking), String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day));
		if (startDatePicking) {
			// picked date must not be after the end date
			Log.d("sEndDate", endDate);
			// endDate must have the yyyy-MM-dd shape; fewer than three parts or non-numeric parts
			// make the parsing below throw.
			String[] dateArrays = endDate.split("-");
			int date = Integer.parseInt(dateArrays[2]);
			int monthOfYear = Integer.parseInt(dateArrays[1]);
			int yearEnd = Integer.parseInt(dateArrays[0]);
			
			// Compares year first, then month, then day, so an equal date counts as in range. With
			// end month 3 and day 15, picking month 3 day 15 passes and month 3 day 16 fails.
			if ((year > (yearEnd)) ||
					(year == (yearEnd) && month > (monthOfYear)) ||
					(year == (yearEnd) && month == (monthOfYear) && day > (date))) {
				result = false;
			}
		} else {
			// picked date must not be before the start date
			String[] dateArrays = startDate.split("-");
			// Mirror of the start-date case: the end date being picked may equal the start date
			// but not fall before it.
			int date = Integer.parseInt(dateArrays[2]);
			int monthOfYear = Integer.parseInt(dateArrays[1]);
			int yearStart = Integer.parseInt(dateArrays[0]);
			
			if ((year < (yearStart)) ||
					(year == (yearStart) && month < (monthOfYear)) ||
					(year == (yearStart) && month == (monthOfYear) && day < (date))) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Case-insensitive match of an English day or month name, or of a two-digit month "01"–"12",
	 * to the localized name. For example, "03" and "march" both return marchName. Any other key,
	 * including a single-digit "3", returns the empty string.
	 */
	final String localizeDayOrMonth(String key) {
		String value = "";
		if (key.equalsIgnoreCase("Sunday")) {
			value = sundayName;
		} else if (key.equalsIgnoreCase("Monday")) {
			value = mondayName;
		} else if (key.equalsIgnoreCase("Tuesday")) {
			value = tuesdayName;
		} else if (key.equalsIgnoreCase("Wednesday")) {
			value = wednesdayName;
		} else if (key.equalsIgnoreCase("Thursday")) {
			value = thursdayName;
		} else if (key.equalsIgnoreCase("Friday")) {
			value = fridayName;
		} else if (key.equalsIgnoreCase("Saturday")) {
			value = saturdayName;
		} else if (key.equalsIgnoreCase("January") || key.equalsIgnoreCase("01")) {
			value = januaryName;
		} else if (key.equalsIgnoreCase("February") || key.equalsIgnoreCase("02")) {
			value = februaryName;
		} else if (key.equalsIgnoreCase("March") || key.equalsIgnoreCase("03")) {
			value = marchName;
		} else if (key.equalsIgnoreCase("April") || key.equalsIgnoreCase("04")) {
			value = aprilName;
		} else if (key.equalsIgnoreCase("May") || key.equalsIgnoreCase("05")) {
			value = mayName;
		} else if (key.equalsIgnoreCase("June") || key.equalsIgnoreCase("06")) {
			value = juneName;
		} else if (key.equalsIgnoreCase("July") || key.equalsIgnoreCase("07")) {
			value = julyName;
		} else if (key.equalsIgnoreCase("August") || key.equalsIgnoreCase("08")) {
			value = augustName;
		} else if (key.equalsIgnoreCase("September") || key.equalsIgnoreCase("09")) {
			value = septemberName;
		} else if (key.equalsIgnoreCase("October") || key.equalsIgnoreCase("10")) {
			value = octoberName;
		} else if (key.equalsIgnoreCase("November") || key.equalsIgnoreCase("11")) {
			value = novemberName;
		} else if (key.equalsIgnoreCase("December") || key.equalsIgnoreCase("12")) {
			value = decemberName;
		}

		Log.d("feb - " + februaryName, "wed - " + wednesdayName);
		Log.d("input - " + key, "output - " + value);
		return value;
	}

	/**
	 * Checks that the selected period spans the same month, or two adjacent
	 * months with fewer than 31 days.
	 */
	final boolean isWithinMaxRange() {
		// The two calendars are re-set from the strings, overwriting whatever initDates left in
		// them. Calendar.set with year, month and day keeps the current time-of-day fields.
		boolean result = true;
		String[] startParts = startDate.split("-");
		int startDay = Integer.parseInt(startParts[2]);
		int startMonth = Integer.parseInt(startParts[1]);
		int startYear = Integer.parseInt(startParts[0]);
		// Calendar months are 0-based, so the parsed 1-based month is reduced by one.
		startCalendar.set(startYear, startMonth - 1, startDay);
		String[] endParts = endDate.split("-");
		int endDay = Integer.parseInt(endParts[2]);
		int endMonth = Integer.parseInt(endParts[1]);
		int endYear = Integer.parseInt(endParts[0]);
		endCalendar.set(endYear, endMonth - 1, endDay);
		long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
		// Adding one makes the count inclusive: the same start and end day gives 1.
		int days = (int) (diff / DateUtils.DAY_IN_MILLIS) + 1;
		Log.d("start date - " + startCalendar.getTime(), "end date - " + endCalendar.getTime());
		Log.d("start - " + String.valueOf(startCalendar.getTimeInMillis()), "end - " + String.valueOf(endCalendar.getTimeInMillis()));
		Log.d("days - " + String.valueOf(days), "diff - " + String.valueOf(diff));
		// Across a year boundary, only December to January may pass, and only under 31 days.
		// Within one year, a single month always passes without looking at days. Two months pass
		// only under 31 days. For example, start month 5 day 20 and end month 6 day 10 gives 21+1
		// = 22 days and passes, while day 10 to day 12 gives 34 days and fails.
		if (startYear != endYear) {
			if (startMonth == 12 && endMonth == 1) {
				if (days >= 31) {
					result = false;
				}
			} else {
				result = false;
			}
		} else if (startMonth != endMonth && days >= 31) {
			result = false;
		}
		return result;
	}

	/**
	 * Run JavaScript in the web view, through evaluateJavascript on KitKat and later.
	 * 
	 * @param javascriptCmd
	 *            JavaScript as {@link String} to be executed
	 */
	final void runJavascript(String javascriptCmd) {
		// evaluateJavascript exists from API 19 (KITKAT) and reports the result to
		// ReportResultCallback. Older versions run the script as a javascript: URL, which returns
		// no result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(javascriptCmd,
					new ReportResultCallback(this));
		} else {
			webView.loadUrl("javascript:" + javascriptCmd);
		}
	}

	/**
	 * Joins lines with the line breaks dropped, so "a", newline, "b" becomes "ab". The stream is
	 * decoded with the platform default charset and closed after reading.
	 */
	private static String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String buffer = "";

		for (String line = null; (line = reader.readLine()) != null;) {
			buffer += line;
		}

		is.close();
		return buffer;
	}

	/**
	 * Format a date either for display (localized names, ordered by the "date"
	 * preference) or as yyyy-MM-dd.
	 */
	private String formatDate(Calendar calendar, boolean forDisplay) {
		// Names are formatted with Locale.US so that the English day and month names match the
		// keys localizeDayOrMonth expects.
		Date date = new Date();
		date.setTime(calendar.getTimeInMillis());
		String dayName = localizeDayOrMonth(String.valueOf(new SimpleDateFormat("EEEE", Locale.US).format(date)));
		String day = String.valueOf(DateFormat.format("dd", calendar));
		String monthName = localizeDayOrMonth(String.valueOf(new SimpleDateFormat("MMMM", Locale.US).format(date)));
		String year = String.valueOf(DateFormat.format("yyyy", calendar));
		String dateOrder = prefs.getString("date", "0");
		// The "date" preference picks the order: "0" gives day name, month name, day, year; "1"
		// gives day name, day, month name, year; any other value gives day name, year, month name,
		// day.
		String displayDate = dateOrder.equalsIgnoreCase("0") ? dayName + ", " + monthName + " " + day + ", " + year
				: dateOrder.equalsIgnoreCase("1") ? dayName + ", " + day + " " + monthName + ", " + year
				: dayName + ", " + year + " " + monthName + ", " + day;
		// Zero-padded yyyy-MM-dd, the shape isWithinRange, isWithinMaxRange and loadReport rely
		// on.
		String plainDate = year + "-" + DateFormat.format("MM", calendar) + "-" + day;
		return !forDisplay ? plainDate : displayDate;
	}

	/**
	 * Fetch string from a web link.
	 * 
	 * @param webURL String link to be fetched
	 * @return {@link String} received from the link
	 */
	public String fetchText(String webURL) {
		// Empty if the response has no content stream; otherwise the body text or one of the
		// marker strings below. Callers have to tell the markers apart from real body text.
		String result = "";
		try {
			HttpGet getRequest = new HttpGet(webURL);
			BasicHttpParams httpParams = new BasicHttpParams();
			// Both the connect timeout and the read (socket) timeout are set to 40 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
			HttpConnectionParams.setSoTimeout(httpParams, 40000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity entity = response.getEntity();
			InputStream mInputStream = entity.getContent();
			if (mInputStream != null) {
				result = readStream(mInputStream);
			}
		} catch (ConnectTimeoutException e) {
			Log.d("ConnectTimeoutException", e.getMessage());
			result = "timeout";
		} catch (ConnectException e) {
			Log.d("ConnectException", e.getMessage());
			result = "timeout";
		} catch (Exception e) {
			// Any other exception counts as a timeout when it has no message, and as an unknown
			// host ("wronghost") when it has one.
			if (e.getMessage() == null) {
				result = "timeout";
			} else {
				e.printStackTrace();
				result = "wronghost";
			}
		}

		return result;
	}

	/**
	 * Download the PDF report into the report folder.
	 * 
	 * @param webURL
	 *            Web address of PDF file
	 */
	final String downloadFile(String webURL) {
		// Returns the saved file name, such as etcReportName + ".pdf", on success, or "timeout" or
		// "wronghost" on failure.
		FileOutputStream fos = null;
		HttpURLConnection mHttpConnection = null;
		try {
			// The file name follows the report type chosen in the spinner, not the type sent
			// earlier in reportUrl.
			if (spinType.getSelectedItemPosition() == 0) {
				reportName = etcReportName;
			} else {
				reportName = tardinessReportName;
			}

			File directory = new File(reportDir);
			if (!directory.exists()) {
				directory.mkdirs();
			}

			// A file of the same name is replaced: createNewFile leaves an existing file in place,
			// and FileOutputStream then truncates it.
			File file = new File(directory, reportName + ".pdf");
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.d("downloadFile IOException", e.getMessage());
				return "wronghost";
			}

			fos = new FileOutputStream(file);
			URL mURL = new URL(webURL);
			mHttpConnection = (HttpURLConnection) mURL
					.openConnection();

			// Only the connect timeout is set here (20 seconds); the read has no timeout of its
			// own.
			mHttpConnection.setConnectTimeout(20000);
			mHttpConnection.setRequestMethod("GET");
			mHttpConnection.connect();

			InputStream mInputStream = mHttpConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((bufferLength = mInputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, bufferLength);
			}

			fos.close();

			try {
				// Blocks the calling thread for half a second after the file is written and before
				// returning.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (ConnectTimeoutException e) {
			Log.d("ConnectTimeoutException", String.valueOf(e.getMessage()));
			return "timeout";
		} catch (Exception e) {
			Log.d("downloadFile Exception", String.valueOf(e.getMessage()));
			return "wronghost";
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException ignored) {
			}
			if (mHttpConnection != null) mHttpConnection.disconnect();
		}

		return reportName + ".pdf";
	}

	/**
	 * Initialize {@link WebView} and preferences.
	 */
	private void initWebView() {
		// The host activity must be a MainPagerActivity; the fragment registers its tag there
		// under "report".
		context = getActivity();
		((MainPagerActivity)getActivity()).setFragmentTag("report", getTag());
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_MULTI_PROCESS);

		// The "server" preference must hold a number; 0 selects the cloud server address, and any
		// other value selects "ip:port".
		serverType = Integer.parseInt(prefs.getString("server", "0"));
		String cloudServer = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
		serverService = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
		// When "ip" or "port" is missing, each falls back to the serverservice string resource.
		String ip = prefs.getString("ip", getResources().getString(R.string.serverservice));
		String port = prefs.getString("port", getResources().getString(R.string.serverservice));
		serverAddress = String.valueOf(serverType).equalsIgnoreCase("0")?cloudServer:(ip + ":" + port);

		webView = new WebView(context);
		// initialize WebView
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// From Jelly Bean on, these settings let scripts in file-scheme pages read other local
			// files and reach content from any origin.
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		
		jsBridge = new ReportJsBridge(this);
		// provide Javascript bridge
		webView.addJavascriptInterface(jsBridge, "JSInterface");
	}

	/**
	 * Load strings based on selected language.
	 */
	private void loadStrings() {
		// Each label comes from the "DianJiangTai_Language" preferences under a short key and
		// falls back to the bundled string resource. This must run before bindViews, which puts
		// these labels on the views.
		context = getActivity();
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		SharedPreferences prefsLang = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);

		okLabel = prefsLang.getString("ok", getResources().getString(R.string.btn_ok));
		selectLabel = prefsLang.getString("select", getResources().getString(R.string.btn_select));
		cancelLabel = prefsLang.getString("cancel", getResources().getString(R.string.btn_cancel));
		backLabel = prefsLang.getString("back", getResources().getString(R.string.action_back));
		clickToOpenMessage = prefsLang.getString("clickopenreport", getResources().getString(R.string.report_clicktoopen));
		openButtonLabel = prefsLang.getString("btnopen3rdparty", getResources().getString(R.string.btn_open));
		tryAgainLabel = prefsLang.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
		noLabel = prefsLang.getString("no", getResources().getString(R.string.btn_no));
		openPdfMessage = prefsLang.getString("msgopen3rdparty", getResources().getString(R.string.openpdf));
		// The regex matches a backslash followed by "n" as two literal characters, and the
		// replacement turns it into a real line break, so stored text like "Line1\nLine2" shows on
		// two lines.
		openPdfMessage = openPdfMessage.replaceAll("\\\\n", "\\\n");
		maxRangeMessage = prefsLang.getString("msgmaxdaterange", getResources().getString(R.string.maxdaterange));
		reportLabel = prefsLang.getString("report", getResources().getString(R.string.report));
		userLabel = prefsLang.getString("user", getResources().getString(R.string.selecteduser));
		startDateLabel = prefsLang.getString("startdate", getResources().getString(R.string.startdate));
		endDateLabel = prefsLang.getString("enddate", getResources().getString(R.string.enddate));
		etcReportName = prefsLang.getString("etcreport", getResources().getString(R.string.report_etc));
		tardinessReportName = prefsLang.getString("tardinessreport", getResources().getString(R.string.report_tardiness));
		errorLabel = prefsLang.getString("error", getResources().getString(R.string.error));
		selectDateMessage = prefsLang.getString("selectadate", getResources().getString(R.string.selectadate));
		chooseAppMessage = prefsLang.getString("chooseapp", getResources().getString(R.string.chooseapp));
		timeoutTitle = prefsLang.getString("titletimeout", getResources().getString(R.string.titletimeout));
		timeoutMessage = prefsLang.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
		sundayName = prefsLang.getString("sun", getResources().getString(R.string.sun));
		mondayName = prefsLang.getString("mon", getResources().getString(R.string.mon));
		tuesdayName = prefsLang.getString("tue", getResources().getString(R.string.tue));
		wednesdayName = prefsLang.getString("wed", getResources().getString(R.string.wed));
		thursdayName = prefsLang.getString("thu", getResources().getString(R.string.thu));
		fridayName = prefsLang.getString("fri", getResources().getString(R.string.fri));
		saturdayName = prefsLang.getString("sat", getResources().getString(R.string.sat));
		januaryName = prefsLang.getString("jan", getResources().getString(R.string.jan));
		februaryName = prefsLang.getString("feb", getResources().getString(R.string.feb));
		marchName = prefsLang.getString("mar", getResources().getString(R.string.mar));
		aprilName = prefsLang.getString("apr", getResources().getString(R.string.apr));
		mayName = prefsLang.getString("may", getResources().getString(R.string.may));
		juneName = prefsLang.getString("jun", getResources().getString(R.string.jun));
		julyName = prefsLang.getString("jul", getResources().getString(R.string.jul));
		augustName = prefsLang.getString("aug", getResources().getString(R.string.aug));
		septemberName = prefsLang.getString("sep", getResources().getString(R.string.sep));
		octoberName = prefsLang.getString("oct", getResources().getString(R.string.oct));
		novemberName = prefsLang.getString("nov", getResources().getString(R.string.nov));
		decemberName = prefsLang.getString("dec", getResources().getString(R.string.dec));
		selectPeriodMessage = prefsLang.getString("report_selectdate_error", getResources().getString(R.string.selectperiod));
		cantConnectMessage = prefsLang.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
		cantFindHostMessage = prefsLang.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
		downloadingMessage = prefsLang.getString("downloadingreport", getResources().getString(R.string.report_downloding));
		downloadingMessage = downloadingMessage.replaceAll("\\\\n", "\\\n");
		loadingMessage = prefsLang.getString("report_loading", getResources().getString(R.string.report_loading));
		loadingMessage = loadingMessage.replaceAll("\\\\n", "\\\n");
		
		// Only the exact code "ar" (in any case) sets isArabic; the default "chs" and all other
		// codes leave it false.
		String language = prefs.getString("language", "chs");
		if(language.equalsIgnoreCase("ar")){
			isArabic = true;
		}
	}

	/**
	 * Bind objects to their xml resources.
	 */
	private void bindViews() {
		// rootView must already be inflated, which onCreateView does before calling setUp.
		layoutWebReport = (LinearLayout) rootView.findViewById(R.id.layout_webreport);
		tvReportName = (TextView) rootView.findViewById(R.id.tv_report_name);
		btnOpen = (Button) rootView.findViewById(R.id.btn_report_open);
		btnOpen.setOnClickListener(new OpenReportClickListener(this));
		btnOpen.setText(openButtonLabel);
		btnBack = (Button) rootView.findViewById(R.id.btn_report_back);
		btnBack.setOnClickListener(new HideRecordPanelClickListener(this));
		btnBack.setText(backLabel);
		
		layoutCloudReport = (LinearLayout) rootView.findViewById(R.id.layout_cloudreport);
		layoutUser = (LinearLayout) rootView.findViewById(R.id.v_report_user);
		layoutStartDate = (LinearLayout) rootView.findViewById(R.id.v_report_startdate);
		layoutStartDate.setOnClickListener(new StartDatePickerClickListener(this));
		layoutEndDate = (LinearLayout) rootView.findViewById(R.id.v_report_enddate);
		layoutEndDate.setOnClickListener(new EndDatePickerClickListener(this));
		layoutProceedTo = (LinearLayout) rootView.findViewById(R.id.v_report_proceedto);
		layoutProceedTo.setOnClickListener(new ShowRecordPanelClickListener(this));
		layoutProgress = (LinearLayout) rootView.findViewById(R.id.v_report_pb);
		layoutBottom = (FrameLayout) rootView.findViewById(R.id.v_report_bottom);
		tvReportType = (TextView) rootView.findViewById(R.id.tv_report_type);
		tvUser = (TextView)  rootView.findViewById(R.id.tv_report_user);
		tvStartDate = (TextView) rootView.findViewById(R.id.tv_report_startdate);
		tvSelectedStartDate = (TextView) rootView.findViewById(R.id.tv_report_selectedstartdate);
		tvEndDate = (TextView) rootView.findViewById(R.id.tv_report_enddate);
		tvSelectedEndDate = (TextView) rootView.findViewById(R.id.tv_report_selectedenddate);
		tvProceedTo = (TextView) rootView.findViewById(R.id.tv_report_proceedto);
		
		TextView tvOpenMessage = (TextView) rootView.findViewById(R.id.tv_report_open);
		tvOpenMessage.setText(openPdfMessage);
		tvProgressTitle = (TextView) rootView.findViewById(R.id.tv_report_pbtitle);
		tvProgressStatus = (TextView) rootView.findViewById(R.id.tv_report_pbstatus);
		
		tvReportType.setText(reportLabel);
		tvUser.setText(userLabel);
		tvStartDate.setText(startDateLabel);
		tvEndDate.setText(endDateLabel);
		tvProceedTo.setText(clickToOpenMessage);
		tvProgressTitle.setText(downloadingMessage);

		imgStartDate = (ImageView) rootView.findViewById(R.id.img_report_startdate);
		imgEndDate = (ImageView) rootView.findViewById(R.id.img_report_enddate);

		btnSelect = (Button) rootView.findViewById(R.id.btn_report_select);
		btnSelect.setOnClickListener(new ReportSubmitClickListener(this));
		btnSelect.setText(selectLabel);
		
		spinUser = (Spinner) rootView.findViewById(R.id.spin_report_user);
		pbUserStatus = (ProgressBar) rootView.findViewById(R.id.pb_report_userstatus);
		spinType = (Spinner) rootView.findViewById(R.id.spin_report_type);
		pbReport = (ProgressBar) rootView.findViewById(R.id.pb_report);
		pbReport.setMax(100);
		
		// The order of this array fixes the spinner positions that downloadFile and loadReport
		// read: 0 for the first type, 1 for the tardiness report.
		String[] spinnerData = new String[] { etcReportName, tardinessReportName };
		if (isArabic) {
			ArabicSpinnerAdapter dataAdapter = new ArabicSpinnerAdapter(
					context, spinnerData);
			spinType.setAdapter(dataAdapter);
			dataAdapter.notifyDataSetChanged();

			// For Arabic, each date row is rebuilt with its icon added before its text.
			layoutStartDate.removeAllViewsInLayout();
			layoutStartDate.addView(imgStartDate);
			layoutStartDate.addView(tvSelectedStartDate);

			layoutEndDate.removeAllViewsInLayout();
			layoutEndDate.addView(imgEndDate);
			layoutEndDate.addView(tvSelectedEndDate);
		} else {
			DateAdapter dataAdapter = new DateAdapter(
					context, spinnerData);
			spinType.setAdapter(dataAdapter);
			dataAdapter.notifyDataSetChanged();
		}
		
		// initDates must run before any request, because it fills the startDate and endDate that
		// loadReport sends.
		updateVisibility();
		initDates();
		// The user spinner stays hidden behind a progress indicator until a user list is set; for
		// a non-admin account initUsers hides the whole user row instead.
		spinUser.setVisibility(View.GONE);
		pbUserStatus.setVisibility(View.VISIBLE);
		initUsers();
	}
	
	/**
	 * Based on server type configuration, make some item visible and some hidden.
	 */
	private void updateVisibility(){
		// INVISIBLE keeps the hidden panel's space in the layout. For a non-zero server type,
		// loadReport here only sets the report name text.
		if (serverType == 0) {
			layoutWebReport.setVisibility(View.INVISIBLE);
		} else {
			layoutCloudReport.setVisibility(View.INVISIBLE);
			btnBack.setVisibility(View.INVISIBLE);
			loadReport();
		}

		layoutProgress.setVisibility(View.INVISIBLE);
		
		// The bottom bar appears only when a report file name has been stored.
		if(prefs.getString("ReportFile", "").length() == 0){
			layoutBottom.setVisibility(View.INVISIBLE);
		}
		else{
			layoutBottom.setVisibility(View.VISIBLE);
			// For a non-zero server type this runs after loadReport and replaces the name it set
			// with the first report type's name.
			tvReportName.setText(etcReportName + ".pdf");
		}
	}
	
	private void initDates(){

		
		nowCalendar = Calendar.getInstance();
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// 1 - week, 2 - month, 3 - biweekly, 4 - twice monthly
		int paycycle = Integer.parseInt(prefs.getString("payCycle", "1"));
		// "weekOn" is stored 0-based; adding one matches Calendar.DAY_OF_WEEK, where 1 is Sunday.
		// For example, "1" gives 2 (Monday), and starting from a Wednesday the loop steps back two
		// days. weekOn must be 0–6 for the loop to find a matching day.
		int weekon = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;
		/** Start Pay. */
		String rStart = prefs.getString("payStart", "");
		Log.d("payStart", rStart);

		Log.d("paycycle: " + String.valueOf(paycycle), "weekon: " + String.valueOf(weekon) + ", rStart: " + String.valueOf(startCalendar.get(Calendar.DAY_OF_WEEK)));

		// In every cycle the start moves back to the start of the current period and the end stays
		// at today, except in the biweekly case, which sets its own end.
		if (paycycle == 1) {
			while (startCalendar.get(Calendar.DAY_OF_WEEK) != weekon) {
				startCalendar.add(Calendar.DAY_OF_MONTH, -1);
			}
		} else if (paycycle == 2) {
			// Monthly
			startCalendar.set(Calendar.DAY_OF_MONTH, 1);
		} else if (paycycle == 3) {
			// biweekly
			Calendar rPay = Calendar.getInstance();
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			// With no stored pay start, today is used as the fortnight anchor.
			if (rStart.isEmpty()) {
				rStart = simple.format(new Date());
			}

			while (startCalendar.get(Calendar.DAY_OF_WEEK) != weekon) {
				startCalendar.add(Calendar.DAY_OF_MONTH, -1);
			}

			try {
				// If parsing fails, rPay keeps the current time as its anchor.
				rPay.setTime(simple.parse(rStart));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			Log.d("1. rStart", formatDate(startCalendar, false));
			Log.d("1. rPay", formatDate(rPay, false));

			// Seconds between the most recent weekon day and the anchor.
			int diff = Math.round((startCalendar.getTimeInMillis() - rPay
					.getTimeInMillis()) / (1000));
			// Whole days rounded down to a multiple of 14. For example, 30 days gives 30/14 = 2,
			// so 28, and the anchor moves 28 days forward to start the current fortnight.
			int days = ((diff / 86400) / 14) * 14;
			
			rPay.add(Calendar.DAY_OF_MONTH, days);
			Log.d("diff: " + String.valueOf(diff) + ", divide: "
					+ String.valueOf((diff / 86400)), "days: "
					+ String.valueOf(days));

			Log.d("2. rStart", formatDate(startCalendar, false));
			Log.d("2. rPay", formatDate(rPay, false));

			startCalendar.setTimeInMillis(rPay.getTimeInMillis());
			endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
			// The period covers 14 days inclusive (start plus 13), but is cut at the current time
			// when that end lies in the future.
			endCalendar.add(Calendar.DAY_OF_MONTH, 13);

			if(endCalendar.after(nowCalendar)){
				endCalendar = Calendar.getInstance();
			}
			
			Log.d("3. rStart", formatDate(startCalendar, false));
			Log.d("3. rEnd", formatDate(endCalendar, false));
		} else if (paycycle == 4) {
			// Twice monthly
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			String now = simple.format(nowCalendar.getTime());
			String[] splitDate = now.split("-");
			int dayOfMonth = Integer.parseInt(splitDate[2]);
			// Twice monthly splits at the 15th: days 1–15 start on the 1st, and later days start
			// on the 16th.
			if (dayOfMonth > 15) {
				startCalendar.set(Calendar.DAY_OF_MONTH, 16);
			} else {
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
			}
		}

		/*
		 * 1 = Sunday 2 = Monday 3 = Tuesday 4 = Wednesday 5 = Thursday 6 =
		 * Friday 7 = Saturday
		 */

		startDate = formatDate(startCalendar, false);
		// endDate is today for every cycle except biweekly, where it is the fortnight's end,
		// capped at now.
		endDate = formatDate(endCalendar, false);
		today = formatDate(nowCalendar, false).replaceAll("-", "");
		Log.d("start date", formatDate(startCalendar, true));
		Log.d("end date", formatDate(endCalendar, true));
		tvSelectedStartDate.setText(formatDate(startCalendar, true));
		tvSelectedEndDate.setText(formatDate(endCalendar, true));
		Log.d("today", today);

	}
	
	private void initUsers(){
		// A missing "adminaccess" value counts as admin, which loads the user list through the
		// login page.
		boolean isAdmin = prefs.getBoolean("adminaccess", true);
		if(isAdmin){
			loadLoginPage();
		}
		else{
			Log.d("adminaccess", String.valueOf(prefs.getBoolean("adminaccess", true)));
			Log.d("userid", prefs.getString("userid", ""));
			// A non-admin account gets a single entry, its own stored id, so spinner position 0 in
			// loadReport resolves to it.
			userIds = new String[1];
			userIds[0] = prefs.getString("userid", "");
			String[] userResults = new String[1];
			userResults[0] = prefs.getString("userid", "") + " - " + prefs.getString("fullname", "");

			if (isArabic) {
				ArabicSpinnerAdapter dataAdapter = new ArabicSpinnerAdapter(
						context, userIds);
				spinUser.setAdapter(dataAdapter);
				dataAdapter.notifyDataSetChanged();
			} else {
				DateAdapter dataAdapter = new DateAdapter(
						context, userIds);
				spinUser.setAdapter(dataAdapter);
				dataAdapter.notifyDataSetChanged();
			}
			
			layoutUser.setVisibility(View.GONE);
		}
	}

	/**
	 * Load login page to webview using the user name and password stored
	 * in the preferences.
	 */
	final void loadLoginPage(){
		// The login string is "username|password" and is handed to UserListWebClient together with
		// this fragment.
		String user = prefs.getString("username", "");
		String loginString = user + "|" + prefs.getString("password", "");

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new UserListWebClient(this,
				loginString));
		// KitKat and later use a separate asset page with the "#notification-launch" fragment;
		// older versions use enc.html.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
	}
	
	/**
	 * The order matters: initWebView sets context, prefs, serverType and webView, which
	 * loadStrings and bindViews then use.
	 */
	public void setUp() {
		initWebView();
		loadStrings();
		bindViews();
	}

	/**
	 * Request the report: through the web view for server type 0, otherwise
	 * show the report the Attendance tab downloaded.
	 */
	public void loadReport() {
		// Re-read with MODE_MULTI_PROCESS so that values written elsewhere since setup, such as
		// "ReportFile", are picked up.
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_MULTI_PROCESS);
		
		if (serverType == 0) {
			// No user list has loaded yet (its request failed): there is no one to report on
			if (userIds == null) return;
			// The select button is disabled while a request is in progress.
			btnSelect.setEnabled(false);

			String accType = prefs.getBoolean("adminaccess", true) ? "administrator"
					: "user";

			// Eight pipe-separated fields: userid, username, password, account type, report type
			// index, start, end and the selected user's id. For example, an admin choosing the
			// second type sends "…|administrator|1|start|end|id". spinUser must have a selection:
			// its position is used to index userIds.
			reportUrl = prefs.getString("userid", "") + "|" + prefs.getString("username", "") + "|"
					+ prefs.getString("password", "") + "|" + accType
					+ "|"
					+ String.valueOf(spinType.getSelectedItemPosition()) + "|" + startDate + "|"
					+ endDate + "|"
					+ userIds[spinUser.getSelectedItemPosition()];

			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new ReportWebClient(this));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
			} else {
				webView.loadUrl("file:///android_asset/www/enc.html");
			}

			layoutBottom.setVisibility(View.VISIBLE);
			layoutProgress.setVisibility(View.VISIBLE);
			layoutProceedTo.setVisibility(View.INVISIBLE);

			// Blocks the calling thread for half a second before the progress shows 10%.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			tvProgressStatus.setText("10%");
			pbReport.setProgress(10);
		} else {
			// ReportURL is the local file the Attendance tab downloaded; Open shows it.
			tvReportName.setText(prefs.getString("ReportFile", ""));
		}
	}
	
	/**
	 * For server type 0, Back first leaves the web report panel for the cloud panel; any other
	 * case finishes the host activity.
	 */
	public void goBack(){
		if (serverType == 0) {
			if (layoutWebReport.getVisibility() == View.VISIBLE) {
				layoutWebReport.setVisibility(View.GONE);
				layoutCloudReport.setVisibility(View.VISIBLE);
			} else {
				((MainPagerActivity)getActivity()).finish();
			}
		} else {
			((MainPagerActivity)getActivity()).finish();
		}
	}
	
	/**
	 * PageSelectionCallback hooks; both only log.
	 */
	@Override
	public void onPageDeselected() {
		Log.i("ReportActivity", "onPauseFragment()");
	}

	@Override
	public void onPageSelected() {
		Log.i("ReportActivity", "onResumeFragment()");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// In local-server mode the Attendance tab may have downloaded its report after this page was built.
		if (isVisibleToUser && serverType != 0 && tvReportName != null) {
			loadReport();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be assigned before setUp, because bindViews looks up every view through
		// it.
		rootView = inflater.inflate(R.layout.fragment_report, container, false);
		setUp();
		return rootView;
	}
	
	/**
	 * Set by loadReport to the pipe-delimited request fields; it is not a web address.
	 */
	public String reportUrl;
	public View rootView;
	
}
