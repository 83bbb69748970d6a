/*
 * A fragment that shows a staff directory. It reads server settings and credentials from shared
 * preferences, sends pipe-delimited request strings through a hidden JavaScript-enabled WebView,
 * and lists rows from a local SQLite table in a grid. The branch, department and section buttons
 * act as filters: a filter applies when the button's text differs from its localized label, both
 * in the SQL query and in the server request. Tapping an entry swaps the listing for a detail
 * page, where an address can be geocoded with AMap before another activity opens. setupFragment
 * runs initData, initViews, loadStrings and applyAccessRights in that order because each step uses
 * fields set by the one before.
 */
package com.wellenia.dianjiangtai.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wellenia.dianjiangtai.MainActivity;
import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.SubContentActivity;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.ImageHelper;
import com.wellenia.dianjiangtai.object.StaffInfo;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.ArrayList;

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
 * Implements the geocode listener so that the asynchronous lookup started by locateAddress reports
 * back to onGeocodeSearched on this same instance.
 */
public class StaffContactFragment extends Fragment implements
		OnGeocodeSearchListener {

	Context context;
	public View rootView;

	public LinearLayout listingLayout = null;
	private LinearLayout photoLayout;
	private FrameLayout photoFrame = null;

	private LinearLayout detailRow1;
	private LinearLayout detailRow2;
	private LinearLayout detailRow3;
	private LinearLayout detailRow4;
	private LinearLayout detailRow5;
	private LinearLayout detailRow6;

	private Handler handler = new Handler();
	Handler mainHandler = new Handler();
	private Handler messageHandler = new StaffHandler(this);
	private WebView webView;
	JsInterface jsInterface;
	private Button locationBackButton;

	// Search Listener
	private SearchView.OnQueryTextListener queryListener;

	private AMap aMap;

	/**
	 * Constants compared against optionType to decide which filter button, server action and
	 * preference key an option dialog or request refers to.
	 */
	int typeBranch = 1, typeDepartment = 2, typeSection = 3;
	StaffContactFragment self = this;
	GridViewWithHeaderAndFooter staffGrid;
	ProgressDialog listProgressDialog;
	ProgressDialog loadingDialog;

	public LinearLayout progressLayout;
	private ProgressBar loadProgressBar;
	ProgressBar footerProgressBar;
	public TextView progressTitle;
	public TextView progressStatus;
	public TextView footerTitle;

	Button branchButton;
	Button departmentButton;
	Button sectionButton;
	ScrollView detailScroll;

	SearchView searchView;

	SQLiteDatabase database;

	// Strings
	private String username;
	private String password;
	private String userId;

	/**
	 * Either the cloud server value or "ip:port", chosen in initData from the "server" preference.
	 */
	String serverAddress;
	String serverService;
	/**
	 * Action name for the next WebView request. It is overwritten by loadOptionsPage,
	 * loadStaffContact and applyAccessRights before each load.
	 */
	String requestAction;
	String[] branchOptions;
	String[] departmentOptions;
	String[] sectionOptions;

	// Preferences
	private SharedPreferences languagePrefs;
	SharedPreferences prefs;

	String branchLabel, departmentLabel, sectionLabel;
	private String phoneLabel, emailLabel, addressLabel;
	private String callPhoneText, sendMessageText, sendEmailText,
			viewDetailText;
	String noDataText, allText;
	/**
	 * Contact values for the entry being shown. bindStaffDetail calls isEmpty on all three, so
	 * they must be non-null before it runs.
	 */
	String phoneNumber, emailAddress, staffAddress;
	String selectedBranch, selectedDepartment, selectedSection;
	int screenWidth;

	/**
	 * Both lists receive the same StaffInfo objects in queryStaffList, so a change to an element
	 * is visible through either list.
	 */
	ArrayList staffList;
	ArrayList cachedStaffList;
	private int pageIndex = 0;
	private int pageLimit = 3;
	int pageNumber;
	int pageCount;
	/**
	 * Index pre-checked in the single-choice option dialog. It is recomputed from the button text
	 * each time showOptionDialog runs.
	 */
	int selectedOptionIndex;
	int offset = 0;
	int totalCount;
	/**
	 * Holds typeBranch, typeDepartment or typeSection. Both showOptionDialog and loadOptionsPage
	 * branch on it.
	 */
	int optionType;
	int offsetSearch = 0;
	int totalCountSearch;
	/**
	 * Offset and limit for the current request. loadStaffContact copies them from the search or
	 * non-search counters according to searchMode.
	 */
	int requestOffset = 0;
	int requestLimit;
	int itemWidth;
	int lastVisibleIndex = 0;
	private int savedPosition = 0, savedOffset = 0, savedTop = 0;
	double coordinate;

	public LinearLayout loadMoreLayout;
	public RelativeLayout detailPage;
	public LinearLayout locationLayout;
	public View footerView;
	public StaffLoadTask loadTask;
	public LinearLayout filterLayout;
	private boolean firstLoad = true;
	/**
	 * When true, local reads use the "searchstaff" table and requests use the search counters
	 * instead of the regular ones.
	 */
	boolean searchMode = false;
	boolean loadingMore = false;
	boolean detailVisible = false;
	boolean dataLoaded = false;
	private boolean scrolling = false;
	private boolean hasMore = true;

	/**
	 * Set by applyAccessRights. It chooses between the admin and regular staff-contact actions in
	 * loadStaffContact.
	 */
	private boolean adminAccess = false;
	boolean locationPending = false;
	boolean mapReady = false;
	boolean filterRequested = false;

	private GeocodeSearch geocodeSearch;

	private String selectText, cancelText, backText, yesText,
			selectOptionText, locationServiceText, switchGpsText,
			noLocationText, connectingText;
	String okText, noText, tryAgainText, chooseAppText, chooseEmailText,
			errorText, timeoutTitle, loginAgainText, noEmailClientText,
			cantFindHostText, cantConnectText, timeoutMsgText, loadingText;
	private String geolocationFailText;

	private Animation slideDownAnim;
	private Animation slideUpAnim;

	private MapView mapView;

	/**
	 * Empty means no name filter. A non-empty value adds a LIKE clause locally and fills the
	 * keyword field of the server request.
	 */
	String searchKeyword = "";

	/**
	 * Rebuilds both staff lists from SQLite and rebinds the grid. The query runs synchronously on
	 * the calling thread while a non-cancelable dialog is shown.
	 */
	final void queryStaffList() {
		staffList = new ArrayList();
		cachedStaffList = new ArrayList();

		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage(loadingText);
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		// The WHERE clause is built one condition at a time, and each "?" gets a matching entry in
		// whereArgs so the placeholders and arguments stay aligned. For example, keyword "an" plus
		// a chosen branch gives "fullname Like ? AND branch = ?" with arguments "%an%" and
		// selectedBranch.
		String where = "";
		ArrayList<String> whereArgs = new ArrayList<String>();
		String[] projection = { "userid", "fullname", "gender", "branch",
				"department", "section", "phone", "email", "address", "cardno",
				"suspenddate", "photo" };

		if (!searchKeyword.isEmpty()) {
			where = "fullname Like ?";
			whereArgs.add("%" + searchKeyword + "%");
		}

		// A filter counts as active only when the button text differs from its label, compared
		// case-insensitively. While the label is shown, that column is left out of the query.
		if (!branchButton.getText().toString()
				.equalsIgnoreCase(branchLabel)) {
			if (where.isEmpty())
				where = "branch = ?";
			else
				where += " AND branch = ?";
			whereArgs.add(String.valueOf(selectedBranch));
		}

		if (!departmentButton.getText().toString()
				.equalsIgnoreCase(departmentLabel)) {
			if (where.isEmpty())
				where = "department = ?";
			else
				where += " AND department = ?";
			whereArgs.add(String.valueOf(selectedDepartment));
		}

		if (!sectionButton.getText().toString()
				.equalsIgnoreCase(sectionLabel)) {
			if (where.isEmpty())
				where = "section = ?";
			else
				where += " AND section = ?";
			whereArgs.add(String.valueOf(selectedSection));
		}

		// With no conditions, both the selection and its arguments become null, so the query
		// returns every row of the table.
		if (where.isEmpty())
			where = null;

		String[] selectionArgs = whereArgs.isEmpty() ? null : whereArgs
				.toArray(new String[0]);

		Cursor c = null;
		// Search results and the regular listing live in separate tables, and both are read in id
		// order.
		if (searchMode) {
			c = database.query("searchstaff", projection, where,
					selectionArgs, null, null, "id ASC");
		} else {
			c = database.query("staff", projection, where, selectionArgs,
					null, null, "id ASC");
		}

		c.moveToFirst();

		while (!c.isAfterLast()) {
			StaffInfo staff = new StaffInfo();

			staff.userId = c.getString(c.getColumnIndex("userid"));
			staff.gender = c.getString(c.getColumnIndex("gender"));
			staff.fullName = c.getString(c.getColumnIndex("fullname"));
			staff.branch = c.getString(c.getColumnIndex("branch"));
			staff.department = c.getString(c.getColumnIndex("department"));
			staff.section = c.getString(c.getColumnIndex("section"));
			staff.phone = c.getString(c.getColumnIndex("phone"));
			staff.email = c.getString(c.getColumnIndex("email"));
			staff.address = c.getString(c.getColumnIndex("address"));
			staff.cardNo = c.getString(c.getColumnIndex("cardno"));
			staff.suspendDate = c.getString(c.getColumnIndex("suspenddate"));
			// A NULL photo column becomes an empty string. Otherwise the blob is stored as Base64
			// text, which bindStaffDetail decodes back to bytes.
			staff.photo = c.isNull(c.getColumnIndex("photo")) ? "" : Base64.encodeToString(c.getBlob(c
					.getColumnIndex("photo")), Base64.DEFAULT);
			staffList.add(staff);
			cachedStaffList.add(staff);

			c.moveToNext();
		}

		// The adapter's last argument is true only when rows were found. Both branches replace the
		// grid footer with a freshly inflated one before setting the adapter.
		if (staffList.size() > 0) {

			SpinnerAdapters.StaffAdapter staffAdapter = new SpinnerAdapters.StaffAdapter(getActivity(),
					staffList, screenWidth, true);

			staffGrid.invalidateViews();
			if (footerView != null) {
				staffGrid.b(footerView);
			}
			LayoutInflater footerInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = footerInflater.inflate(
					R.layout.staff_loadmore_footer, null, false);
			staffGrid.a(footerView);

			staffGrid.setAdapter(staffAdapter);
			staffAdapter.notifyDataSetChanged();
			setFilterEnabled(true);

			// With a name search active, b is called once more with the new footer after the
			// adapter is set.
			if (!searchKeyword.isEmpty())
				staffGrid.b(footerView);

		} else {
			SpinnerAdapters.StaffAdapter staffAdapter = new SpinnerAdapters.StaffAdapter(getActivity(),
					staffList, screenWidth, false);

			staffGrid.invalidateViews();
			if (footerView != null) {
				staffGrid.b(footerView);
			}
			LayoutInflater footerInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = footerInflater.inflate(
					R.layout.staff_loadmore_footer, null, false);
			footerProgressBar = (ProgressBar) footerView
					.findViewById(R.id.pbfooter_staff);
			// When the list is empty, the footer's spinner is hidden, its title shows the no-data
			// text, and the grid is disabled.
			footerProgressBar.setVisibility(View.GONE);
			footerTitle = (TextView) footerView
					.findViewById(R.id.tv_staff_pbtitlefooter);
			footerTitle.setText(noDataText);

			staffGrid.a(footerView);
			staffGrid.setEnabled(false);
			staffGrid.setAdapter(staffAdapter);
			staffAdapter.notifyDataSetChanged();
		}

		// The cursor is closed only after both lists are filled and the adapter is bound.
		c.close();

		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * Swaps the listing for the detail page, then fills the detail views from the given record.
	 */
	private void showStaffDetail(StaffInfo p) {
		detailPage.setVisibility(View.VISIBLE);
		listingLayout.setVisibility(View.GONE);
		bindStaffDetail(p);
	}

	/**
	 * Before showing the dialog, the currently applied option is located by matching the button
	 * text against the options, ignoring case. A button still showing its label selects index 0.
	 * If the text matches no option, selectedOptionIndex keeps its previous value.
	 */
	final void showOptionDialog(String title, final String[] options) {
		staffGrid.setEnabled(true);

		if (optionType == typeBranch) {
			branchButton.setEnabled(true);
			if (!branchButton.getText().toString()
					.equalsIgnoreCase(branchLabel)) {
				for (int i = 0; i < options.length; i++) {
					if (branchButton.getText().toString()
							.equalsIgnoreCase(options[i])) {
						selectedOptionIndex = i;
						break;
					}
				}
			} else
				selectedOptionIndex = 0;
		} else if (optionType == typeDepartment) {
			departmentButton.setEnabled(true);
			if (!departmentButton.getText().toString()
					.equalsIgnoreCase(departmentLabel)) {
				for (int i = 0; i < options.length; i++) {
					if (departmentButton.getText().toString()
							.equalsIgnoreCase(options[i])) {
						selectedOptionIndex = i;
						break;
					}
				}
			} else
				selectedOptionIndex = 0;
		} else if (optionType == typeSection) {
			sectionButton.setEnabled(true);
			if (!sectionButton.getText().toString()
					.equalsIgnoreCase(sectionLabel)) {
				for (int i = 0; i < options.length; i++) {
					if (sectionButton.getText().toString()
							.equalsIgnoreCase(options[i])) {
						selectedOptionIndex = i;
						break;
					}
				}
			} else
				selectedOptionIndex = 0;
		}

		// The starting index is captured here so the negative and cancel listeners can restore it,
		// even after item clicks change selectedOptionIndex.
		int selected = selectedOptionIndex;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setSingleChoiceItems(options, selectedOptionIndex,
				new ChoiceItemListener(this));
		builder.setTitle(title);
		builder.setPositiveButton(selectText, new PositiveClickListener(this, options));
		builder.setNegativeButton(cancelText, new NegativeClickListener(this, selected));
		builder.setOnCancelListener(new CancelListener(this, selected));
		builder.show();
	}

	/**
	 * Only buttons whose preference is "0" are toggled. A preference of "1" leaves a button as
	 * applyAccessRights set it: dimmed and disabled.
	 */
	private void setFilterEnabled(boolean enable) {
		if (prefs.getString("branch", "0").equalsIgnoreCase("0"))
			branchButton.setEnabled(enable);
		if (prefs.getString("department", "0").equalsIgnoreCase("0"))
			departmentButton.setEnabled(enable);
		if (prefs.getString("section", "0").equalsIgnoreCase("0"))
			sectionButton.setEnabled(enable);
	}

	/**
	 * Looks up the views and attaches listeners. It relies on prefs and context from initData, so
	 * it must run after initData.
	 */
	private void initViews(Bundle savedInstanceState) {

		listingLayout = (LinearLayout) rootView
				.findViewById(R.id.v_staff_listing);

		// Arabic uses a separate detail layout. Every later detail-view lookup goes through
		// detailPage, so it resolves inside whichever layout was chosen here.
		if (prefs.getString("language", "en").equalsIgnoreCase("ar")) {
			detailPage = (RelativeLayout) rootView
					.findViewById(R.id.v_staffdetail_page_ar);
		} else {
			detailPage = (RelativeLayout) rootView
					.findViewById(R.id.v_staffdetail_page);
		}

		photoFrame = (FrameLayout) detailPage.findViewById(R.id.img_staffdetail_layout);
		photoLayout = (LinearLayout) detailPage.findViewById(R.id.linearlayout_staffdetail_img);
		detailRow1 = (LinearLayout) detailPage.findViewById(R.id.firstlayout_staffdetail);
		detailRow2 = (LinearLayout) detailPage.findViewById(R.id.secondlayout_staffdetail);
		detailRow3 = (LinearLayout) detailPage.findViewById(R.id.thirdlayout_staffdetail);
		detailRow4 = (LinearLayout) detailPage.findViewById(R.id.fourthlayout_staffdetail);
		detailRow5 = (LinearLayout) detailPage.findViewById(R.id.fifthlayout_staffdetail);
		detailRow6 = (LinearLayout) detailPage.findViewById(R.id.sixthlayout_staffdetail);

		filterLayout = (LinearLayout) rootView
				.findViewById(R.id.v_staff_filter);

		detailScroll = (ScrollView) detailPage.findViewById(R.id.scroll_staffdetail);

		searchView = (SearchView) rootView.findViewById(R.id.sv_staff);
		searchView.setOnCloseListener(new CloseListener(this));
		queryListener = new QueryListener(this);
		searchView.setOnQueryTextListener(queryListener);

		branchButton = (Button) rootView.findViewById(R.id.btn_staff_branch);
		branchButton.setOnClickListener(new BranchClickListener(this));

		departmentButton = (Button) rootView
				.findViewById(R.id.btn_staff_dept);
		departmentButton.setOnClickListener(new DepartmentClickListener(this));

		sectionButton = (Button) rootView.findViewById(R.id.btn_staff_section);
		sectionButton.setOnClickListener(new SectionClickListener(this));

		staffGrid = (GridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.gv_staff);
		staffGrid.setOnItemClickListener(new ItemClickListener(this));
		staffGrid.setOnScrollListener(new ScrollListener(this));

		loadMoreLayout = (LinearLayout) rootView
				.findViewById(R.id.v_staff_loadmore);

		progressLayout = (LinearLayout) rootView.findViewById(R.id.v_staff_pb);
		loadProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_staff);
		loadProgressBar.setMax(100);

		progressTitle = (TextView) rootView
				.findViewById(R.id.tv_staff_pbtitle);
		progressStatus = (TextView) rootView
				.findViewById(R.id.tv_staff_pbstatus);
		progressStatus.setText("0%");

		locationLayout = (LinearLayout) rootView.findViewById(R.id.v_location_page);
		locationBackButton = (Button) locationLayout.findViewById(R.id.btn_location_back);
		locationBackButton.setOnClickListener(new LocationBackClickListener(this));
		locationLayout.setVisibility(View.GONE);

		mapView = (MapView) locationLayout.findViewById(R.id.map_staff);
		// The map view has to receive onCreate with the saved state before initMap asks it for its
		// map.
		mapView.onCreate(savedInstanceState);

		initMap();
	}

	/**
	 * Loads preferences, credentials and server settings, creates the hidden WebView and opens the
	 * database. Everything here runs before any view is looked up.
	 */
	private void initData() {
		context = getActivity().getApplicationContext();

		((MainActivity) getActivity()).showPage("staffcontact", this.getTag());
		Log.d("fragment tag", "staff - " + this.getTag());

		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		languagePrefs = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);
		String serv = prefs.getString("server", "0");
		String cloudService = prefs.getString("CloudServer", getResources()
				.getString(R.string.cloudserver));
		serverService = prefs.getString("ServerService", getResources().getString(R.string.serverservice));

		// The ip and port preferences both fall back to the serverservice resource string when
		// unset.
		String ip = prefs.getString("ip", getResources().getString(R.string.serverservice));
		String port = prefs.getString("port", getResources().getString(R.string.serverservice));

		// A "server" value of "0" selects the cloud service. Any other value joins ip and port
		// with a colon, giving "host:port".
		serverAddress = serv.equalsIgnoreCase("0") ? cloudService : ip + ":" + port;

		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		userId = prefs.getString("userid", "");

		// An off-screen WebView with JavaScript enabled. Its "JSInterface" bridge lets the loaded
		// page call back into JsInterface.
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		jsInterface = new JsInterface(this);
		webView.addJavascriptInterface(jsInterface, "JSInterface");

		// createTables is called after opening the writable database, so the staff tables exist
		// before the delete in applyAccessRights and the queries in queryStaffList.
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		database = databaseHelper.getWritableDatabase();
		databaseHelper.createTables(database);

		// Get Screen Size Information
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width in pixels, passed to the grid adapter in queryStaffList.
		screenWidth = metrics.widthPixels;

		slideUpAnim = AnimationUtils
				.loadAnimation(context, R.anim.slide_up);
		slideDownAnim = AnimationUtils.loadAnimation(context,
				R.anim.slide_down);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * On KitKat and later the script's result reaches EvaluateCallback. On older versions it runs
	 * through a javascript: URL, and no result is delivered.
	 */
	final void evaluateScript(String script) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(script, new EvaluateCallback(this));
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}

	/**
	 * Joins all lines with no separators, since readLine strips line endings, and then closes the
	 * stream.
	 */
	private static String readStream(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String response = "";
		String data = "";
		while ((data = bufferedReader.readLine()) != null) {
			response += data;
		}
		inputStream.close();

		return response;
	}

	/**
	 * Each filter type uses the same credential string and a different server action. The chosen
	 * action and the link reach the page through OptionsWebViewClient. If optionType matches no
	 * filter type, the link stays empty and requestAction keeps its earlier value.
	 */
	final void loadOptionsPage() {
		String link = "";

		if (optionType == typeBranch) {
			link = username + "|" + password;
			requestAction = "getBranch";
		} else if (optionType == typeDepartment) {
			link = username + "|" + password;
			requestAction = "getDepartment";
		} else if (optionType == typeSection) {
			link = username + "|" + password;
			requestAction = "getSection";
		}

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new OptionsWebViewClient(this, link));
		// The asset page depends on the SDK level, matching the split used in evaluateScript.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
	}

	/**
	 * Builds the staff-contact request and loads it through the hidden WebView. Filter fields are
	 * empty while their button shows the label; this comparison is case-sensitive, unlike the one
	 * in queryStaffList.
	 */
	final void loadStaffContact() {
		String branch = branchButton.getText().toString().equals(branchLabel) ? ""
				: branchButton.getText().toString();
		String department = departmentButton.getText().toString().equals(departmentLabel) ? ""
				: departmentButton.getText().toString();
		String section = sectionButton.getText().toString().equals(sectionLabel) ? ""
				: sectionButton.getText().toString();

		if (adminAccess) {
			requestAction = "adminViewStaffContact";
		} else {
			requestAction = "viewStaffContact";
		}

		progressTitle.setText(connectingText);
		progressStatus.setText("");
		staffGrid.setEnabled(true);

		// Paging uses the search counters in search mode and the regular ones otherwise.
		requestOffset = searchMode ? offsetSearch : offset;
		requestLimit = searchMode ? totalCountSearch : totalCount;

		// The fields are, in order: username, password, offset, keyword, branch, department and
		// section. With offset 0, no keyword and no filters, the string ends in "|0||||".
		String link = username + "|" + password + "|" + requestOffset + "|"
				+ searchKeyword + "|" + branch + "|" + department + "|" + section;
		// The password is masked in the log output
		Log.e("loadStaffContact", "link = " + username + "|****|" + requestOffset
				+ "|" + searchKeyword + "|" + branch + "|" + department + "|" + section);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new StaffContactWebViewClient(this, link));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
	}

	/**
	 * Clears the local staff table, decides admin access from the stored rights value and then
	 * starts a fresh server load. firstLoad is set to false on every call.
	 */
	public void applyAccessRights() {
		firstLoad = false;

		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);

		database.delete("staff", null,
				null);

		// Integer.parseInt throws if the stored value is not numeric. When the value is missing,
		// the default "1" takes the admin branch.
		int rightAccess = Integer.parseInt(prefs.getString("rightaccess", "1"));

		// The four listed values grant admin access and show the filter bar. Any other value hides
		// the filters and uses the regular action.
		if (rightAccess == 1 || rightAccess == 4 || rightAccess == 5
				|| rightAccess == 100) {
			adminAccess = true;
			requestAction = "adminViewStaffContact";
			// A preference of "1" locks that filter: the button is dimmed to half opacity and
			// disabled, and setFilterEnabled later leaves it alone.
			if (prefs.getString("branch", "0").equalsIgnoreCase("1")) {
				branchButton.setAlpha((float) 0.5);
				branchButton.setEnabled(false);
			}
			if (prefs.getString("department", "0").equalsIgnoreCase("1")) {
				departmentButton.setAlpha((float) 0.5);
				departmentButton.setEnabled(false);
			}
			if (prefs.getString("section", "0").equalsIgnoreCase("1")) {
				sectionButton.setAlpha((float) 0.5);
				sectionButton.setEnabled(false);
			}
			filterLayout.setVisibility(View.VISIBLE);
		} else {
			adminAccess = false;
			requestAction = "viewStaffContact";
			filterLayout.setVisibility(View.GONE);
		}

		loadStaffContact();
	}

	/**
	 * Each step uses fields the previous one sets: context and prefs, then views, then labels, and
	 * then the access check that triggers the first load.
	 */
	public void setupFragment(Bundle savedInstanceState) {
		initData();
		initViews(savedInstanceState);

		loadStrings();

		applyAccessRights();
	}

	/**
	 * Reads each UI string from the language preferences, falling back to the bundled resource.
	 * The filter labels are also written to the buttons here, which is what makes the later "text
	 * differs from label" checks start out false.
	 */
	private void loadStrings() {
		searchView.setQueryHint(languagePrefs.getString(
                "searchbyname",
				getResources().getString(R.string.staff_search)));

		phoneLabel = languagePrefs.getString("phone", getResources().getString(R.string.phone));
		emailLabel = languagePrefs.getString("email", getResources().getString(R.string.email));
		addressLabel = languagePrefs.getString("address", getResources().getString(R.string.address));
		branchLabel = languagePrefs.getString("branch", getResources().getString(R.string.branch));
		departmentLabel = languagePrefs.getString("department", getResources().getString(R.string.department));
		sectionLabel = languagePrefs.getString("section", getResources().getString(R.string.section));
		allText = languagePrefs.getString("all", getResources().getString(R.string.all));

		branchButton.setText(branchLabel);
		departmentButton.setText(departmentLabel);
		sectionButton.setText(sectionLabel);

		yesText = languagePrefs.getString("yes", getResources().getString(R.string.btn_yes));
		noText = languagePrefs.getString("no", getResources().getString(R.string.btn_no));
		okText = languagePrefs.getString("ok", getResources().getString(R.string.btn_ok));
		selectText = languagePrefs.getString("select", getResources().getString(R.string.btn_select));
		cancelText = languagePrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
		backText = languagePrefs.getString("back", getResources().getString(R.string.action_back));
		locationBackButton.setText(backText);
		tryAgainText = languagePrefs.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));

		callPhoneText = languagePrefs.getString("makephonecall", getResources().getString(R.string.staff_callphone));
		sendMessageText = languagePrefs.getString("sendmessage", getResources().getString(R.string.staff_sendmessage));
		sendEmailText = languagePrefs.getString("sendemail", getResources().getString(R.string.staff_sendemail));
		viewDetailText = languagePrefs.getString("viewstaffdetail", getResources().getString(R.string.staff_viewdetail));

		noDataText = languagePrefs.getString("noavailabledata", getResources().getString(R.string.noavailabledata));

		errorText = languagePrefs.getString("error", getResources().getString(R.string.error));
		selectOptionText = languagePrefs.getString("selectoption", getResources().getString(R.string.selectoption));
		chooseAppText = languagePrefs.getString("chooseapp", getResources().getString(R.string.chooseapp));
		chooseEmailText = languagePrefs.getString("chooseemail", getResources().getString(R.string.chooseemail));
		locationServiceText = languagePrefs.getString("locationservice", getResources().getString(R.string.locationservice));
		timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
		loginAgainText = languagePrefs.getString("loginagain", getResources().getString(R.string.loginagain));
		noEmailClientText = languagePrefs.getString("noemailclient", getResources().getString(R.string.noemailclient));
		geolocationFailText = languagePrefs.getString("geolocation_request_fail",
                getResources().getString(R.string.geolocation_request_fail));

		switchGpsText = languagePrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));

		cantConnectText = languagePrefs.getString("conn_cantconnect_error",
                getResources().getString(R.string.conn_cantconnect_error));
		cantFindHostText = languagePrefs.getString("conn_cantfindhost_error",
                getResources().getString(R.string.conn_cantfindhost_error));
		noLocationText = languagePrefs.getString("msgnolocation", getResources().getString(R.string.msgnolocation));
		timeoutMsgText = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

		loadingText = languagePrefs.getString("staffcontact_loading",
                getResources().getString(R.string.staff_loading));
		// The regex matches a literal backslash followed by n, and the replacement turns it into a
		// real newline. So a stored two-character "\n" becomes a line break.
		loadingText = loadingText.replaceAll("\\\\n", "\\\n");
		connectingText = languagePrefs.getString("server_connecting",
                getResources().getString(R.string.server_connecting));
		connectingText = connectingText.replaceAll("\\\\n", "\\\n");
		Log.d("dialogServerConnecting", connectingText);
		// Only the first line is kept and "..." is appended. A stored "Connecting\nPlease wait"
		// ends up as "Connecting...".
		connectingText = connectingText.split("\\\n")[0];
		connectingText += "...";
	}

	/**
	 * Only when a root view exists and lastVisibleIndex is nonzero is the old view detached and
	 * returned as it is. Otherwise a new layout is inflated and setupFragment runs in full, which
	 * includes a new server load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView != null && (rootView == null || lastVisibleIndex != 0)) {
			onDestroyView();
		} else {
			rootView = inflater.inflate(R.layout.fragment_staff, container, false);

			setupFragment(savedInstanceState);
		}

		return rootView;

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("staff contact onPause", "got");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("staff contact onResume", "got");
	}

	/**
	 * The map view needs the fragment's saved-state bundle forwarded to keep its own state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Detaches the cached root view from its old parent so onCreateView can return it again
	 * without the view already having a parent.
	 */
	@Override
	public void onDestroyView() {
		if (rootView.getParent() != null)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		super.onDestroyView();
	}

	/**
	 * Performs a blocking GET with 20-second connect and read timeouts, so it must run off the
	 * main thread. It returns the response body, or the sentinel strings "timeout" or "wronghost",
	 * which callers have to tell apart from real data.
	 */
	public String fetchUrl(String link) {

		String data = "";

		try {

			HttpGet httpRequest = new HttpGet(link);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			InputStream is = entity.getContent();

			if (is != null) {
				data = readStream(is);
			}

		} catch (ConnectTimeoutException ex) {

			Log.d("ConnectTimeoutException", ex.getMessage());
			data = "timeout";

		} catch (ConnectException ex) {

			Log.d("ConnectException", ex.getMessage());
			data = "timeout";

		} catch (Exception ex) {

			// An exception with no message is reported as a timeout. Any other unexpected
			// exception is reported as a wrong host.
			if (ex.getMessage() == null) {

				data = "timeout";

			} else {
				ex.printStackTrace();
				data = "wronghost";
			}
		}

		return data;
	}

	/**
	 * Fills the detail page for one record. The icons are reset to their enabled images on each
	 * call because the same views are reused for every staff member.
	 */
	private void bindStaffDetail(StaffInfo p) {
		ImageView photo = (ImageView) detailPage.findViewById(R.id.img_staffdetail_photo);

		View v = detailPage.findViewById(R.id.v_staffdetail_photo);

		ImageView img_phone = (ImageView) detailPage.findViewById(R.id.img_staffdetail_phone);
		// setOnClickListener makes a view clickable again, so these listeners are attached before
		// the checks below that mark missing contact methods as not clickable.
		img_phone.setOnClickListener(new PhoneClickListener(this));

		ImageView img_message = (ImageView) detailPage
				.findViewById(R.id.img_staffdetail_message);
		img_message.setOnClickListener(new MessageClickListener(this));

		ImageView img_email = (ImageView) detailPage.findViewById(R.id.img_staffdetail_email);
		img_email.setOnClickListener(new EmailClickListener(this));

		img_phone.setImageResource(R.drawable.ic_phone);
		img_message.setImageResource(R.drawable.ic_message);
		img_email.setImageResource(R.drawable.ic_scemail);

		// Without a phone number, both call and message are disabled, since both use the number.
		if (phoneNumber.isEmpty()) {
			img_phone.setClickable(false);
			img_phone.setImageResource(R.drawable.ic_phone_disable);
			img_message.setClickable(false);
			img_message.setImageResource(R.drawable.ic_message_disable);
		}

		if (emailAddress.isEmpty()) {
			img_email.setClickable(false);
			img_email.setImageResource(R.drawable.ic_scemail_disable);
		}

		if (staffAddress.isEmpty()) {
		}

		TextView label_phone = (TextView) detailPage.findViewById(R.id.tv_staffdetail_phone);
		TextView label_email = (TextView) detailPage.findViewById(R.id.tv_staffdetail_email);
		TextView label_address = (TextView) detailPage.findViewById(R.id.tv_staffdetail_address);

		TextView label_branch = (TextView) detailPage
				.findViewById(R.id.tv_staffdetail_branch);
		TextView label_department = (TextView) detailPage
				.findViewById(R.id.tv_staffdetail_department);
		TextView label_section = (TextView) detailPage
				.findViewById(R.id.tv_staffdetail_section);

		label_phone.setText(phoneLabel);
		label_email.setText(emailLabel);
		label_address.setText(addressLabel);

		label_branch.setText(branchLabel);
		label_department.setText(departmentLabel);
		label_section.setText(sectionLabel);

		TextView fullname = (TextView) detailPage.findViewById(R.id.val_staffdetail_fullname);
		TextView branch = (TextView) detailPage.findViewById(R.id.val_staffdetail_branch);
		TextView department = (TextView) detailPage
				.findViewById(R.id.val_staffdetail_department);
		TextView section = (TextView) detailPage.findViewById(R.id.val_staffdetail_section);
		TextView phone = (TextView) detailPage.findViewById(R.id.val_staffdetail_phone);
		TextView email = (TextView) detailPage.findViewById(R.id.val_staffdetail_email);
		TextView address = (TextView) detailPage.findViewById(R.id.val_staffdetail_address);

		fullname.setText(p.fullName);
		branch.setText(p.branch);
		department.setText(p.department);
		section.setText(p.section);
		phone.setText(p.phone);
		email.setText(p.email);
		address.setText(p.address);

		phone.setOnClickListener(new PhoneTextClickListener(this));
		email.setOnClickListener(new EmailTextClickListener(this, p));
		address.setOnClickListener(new AddressClickListener(this, p));

		// An empty photo string falls back to a default image chosen by gender: "Female", ignoring
		// case, gets the female image, and any other value gets the generic one.
		if (p.photo.isEmpty()) {
			if (p.gender.equalsIgnoreCase("Female")) {
				photo.setImageBitmap(ImageHelper.processPhoto(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.nophoto_female)));
			} else {
				photo.setImageBitmap(ImageHelper.processPhoto(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.nophoto)));
			}
		} else {
			// Reverses the Base64 encoding done in queryStaffList to get the image bytes back.
			byte[] decodedString = Base64.decode(p.photo, Base64.DEFAULT);
			Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
			photo.setImageBitmap(ImageHelper.processPhoto(bm));

		}

		// A non-empty suspend date shows the overlay view. Otherwise the overlay is hidden and the
		// name is drawn in dark gray.
		if (!p.suspendDate.isEmpty()) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
			fullname.setTextColor(Color.parseColor("#333333"));
		}

		getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());

		// Check if it's a tablet.
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Only large screen layouts get a fixed 620-pixel photo frame and 66dp detail rows. At a
		// density of 2.0, 66dp converts to 132 pixels.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			ViewGroup.LayoutParams paramFrame = photoFrame.getLayoutParams();
			paramFrame.height = 620;
			paramFrame.width = 620;

			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 66, getResources()
							.getDisplayMetrics());
			Log.d("layout Height", String.valueOf(px));
			detailRow1.getLayoutParams().height = px;
			detailRow1.requestLayout();
			detailRow2.getLayoutParams().height = px;
			detailRow2.requestLayout();
			detailRow3.getLayoutParams().height = px;
			detailRow3.requestLayout();
			detailRow4.getLayoutParams().height = px;
			detailRow4.requestLayout();
			detailRow5.getLayoutParams().height = px;
			detailRow5.requestLayout();
			detailRow6.getLayoutParams().height = px;
			detailRow6.requestLayout();
		}
		Log.d("Screen Height", String.valueOf(screenSize));

		// The scroll adjustment is posted so that it runs after the resized rows have been laid
		// out.
		detailScroll.post(new DetailScrollRunnable(this));
	}

	/**
	 * Back order: detail page to listing (restoring the menu icon), location page to detail page,
	 * and anything else to the home page.
	 */
	public void handleBack() {
		if (detailPage.getVisibility() == View.VISIBLE) {
			detailPage.setVisibility(View.GONE);
			listingLayout.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).menuButton
					.setImageResource(R.drawable.ic_menu);
		} else if (locationLayout.getVisibility() == View.VISIBLE) {
			detailPage.setVisibility(View.VISIBLE);
			locationLayout.setVisibility(View.GONE);
		} else {
			((MainActivity) getActivity()).showHome();
		}

	}

	/**
	 * The null check makes map and geocoder setup run once, however many times initMap is called.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();

			geocodeSearch = new GeocodeSearch(context);
			geocodeSearch.setOnGeocodeSearchListener(this);

		}
	}

	/**
	 * A result code of 0 means success. Other codes show a short toast: two codes have their own
	 * messages, and every other code shares a general one.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				for (int i = 0; i < result.getGeocodeAddressList().size(); i++) {
					GeocodeAddress address = result.getGeocodeAddressList().get(
							0);
					Log.d(String.valueOf(i), "lat - "
							+ String.valueOf(address.getLatLonPoint()
									.getLatitude())
							+ ", lng - "
							+ String.valueOf(address.getLatLonPoint()
									.getLongitude()));
				}

				// Only the first match is used. Its coordinates are saved as strings under
				// "current_lat" and "current_lng" before the activity that receives the staff
				// address is started.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				Log.d("onGeocodeSearched", "lat - "
						+ String.valueOf(address.getLatLonPoint().getLatitude())
						+ ", lng - "
						+ String.valueOf(address.getLatLonPoint()
								.getLongitude()));
				
				prefs.edit().putString("current_lat", String.valueOf(address.getLatLonPoint().getLatitude())).commit();
				prefs.edit().putString("current_lng", String.valueOf(address.getLatLonPoint().getLongitude())).commit();

				Intent intent = new Intent(context, SubContentActivity.class);
				intent.putExtra("parent", "staffcontact");
				intent.putExtra("staffaddress", staffAddress);
				startActivity(intent);

			} else {
				// When the lookup succeeds but finds nothing, the raw address is handed to any
				// installed map app as a geo: query.
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("geo:0,0?q=" + staffAddress)));
			}
		} else if (rCode == 27) {
			Toast.makeText(context, "Error - bad network connection",
					Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(context, "Error - wrong key", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "Error - other", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	/**
	 * Starts an asynchronous lookup, with an empty city passed as the second argument. The result
	 * arrives in onGeocodeSearched, which reads staffAddress and not this argument.
	 */
	public void locateAddress(String address) {
		Log.d("getLocationFromAddress", address);
		GeocodeQuery query = new GeocodeQuery(address, "");
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * Cancels the load task with interruption allowed when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		loadTask.cancel(true);
	}
}
