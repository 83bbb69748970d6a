/*
 * Shows a staff contact directory inside a fragment: a grid of staff that can be searched and
 * filtered, a detail page for one person, and a map page that geocodes that person's address.
 * Server requests run through a hidden WebView loaded with a local asset page, with a web client
 * carrying a pipe-separated query string attached before each load. Rows stored in a local SQLite
 * database are read back into the grid. The fields hold shared state for the listener, handler and
 * client classes, each of which is given this fragment. Setup must run in a fixed order, and three
 * pages (listing, detail, location) are switched only by visibility.
 */
package com.wellenia.dianjiangtai;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Registers as the geocode listener so address lookups started in geocodeLocation come back to
 * onGeocodeSearched. The page-selection callbacks do nothing.
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StaffActivity extends Fragment implements GeocodeSearch.OnGeocodeSearchListener, com.wellenia.dianjiangtai.object.PageSelectionCallback {
	// Inflated in onCreateView. Every view lookup in initViews starts from it or from a page found
	// under it.
	public View rootView;
	Context appContext;
	public StaffLoadTask contactTask;
	private MapView mapView;
	// Created in initPrefsAndWeb and not added to any layout in this class. It only hosts the
	// local page used for server requests.
	private WebView webView;
	//region Localized Label String
	String noDataText, errorText, noText, allText, timeoutTitle, loginAgainText, noEmailClientText,
	cantConnectText, cantFindHostText, tryAgainText, loadingText, timeoutMessage, chooseEmailText,
	chooseAppText, okText, branchLabel, departmentLabel, sectionLabel;
	private String backText, cancelText, yesText, locationServiceText, switchGpsText, selectOptionText,
	noLocationText, mapLoadingText, connectingText, emailLabel, phoneLabel, addressLabel, selectText,
	callPhoneText, sendMessageText, sendEmailText, viewDetailText, geoRequestFailText;
	//endregion
	
	//region UI elements
	private Animation slideUpAnim, slideDownAnim;
	// Stays null until initViews runs.
	public LinearLayout listingLayout = null;
	public LinearLayout filterLayout, pbLayout, outsideButtonLayout,
	insideButtonLayout, loadMoreLayout, locationPage;
	ScrollView detailScroll;
	
	SearchView searchView;
	
	RelativeLayout detailPage;
	public TextView titleView, pbTitleView, pbStatusView;
	private ProgressBar syncProgressBar;
	ProgressBar progressBar;
	ProgressDialog progressDialog, syncDialog;
	Button branchButton, departmentButton, sectionButton;
	private Button backButton;
	GridViewWithHeaderAndFooter staffGrid;
	public View footerView;
	//endregion
	
	private AMap aMap;
	private GeocodeSearch geocodeSearch;
	// Both lists are replaced on every queryStaffList call and are filled with the same UserInfo
	// objects in the same order.
	ArrayList<com.wellenia.dianjiangtai.object.UserInfo> staffList, allStaffList;
	SharedPreferences prefs;
	private SharedPreferences langPrefs;
	JavascriptBridge jsInterface;
	SQLiteDatabase database;
	// Bound to this fragment so status messages posted to it can update this page.
	private Handler messageHandler = new StaffStatusHandler(this);
	
	//region Values
	StaffActivity self = this;
	private Handler uiHandler = new Handler();
	Handler mainHandler = new Handler();
	
	String requestAction;
	// filterMode holds one of the three mode constants. loadOptionList and showOptionDialog branch
	// on it, and any other value skips their mode-specific part.
	int filterMode, modeBranch = 1, modeDepartment = 2, modeSection = 3;
	private int pageIndex = 0, maxPages = 3;
	// searchOffset is used while searchMode is true and browseOffset (below) otherwise.
	// loadStaffContact copies the active one into requestOffset, loadStage and currentOffset.
	int searchOffset = 0, requestOffset = 0, scrollOffset = 0;
	int loadStage, currentOffset, pageCount, browsePageCount, searchPageCount, browseOffset, scrollHeight, scrollTag;
	double progressPercent;
	boolean branchChosen, departmentChosen, sectionChosen;
	private int listPosition = 0, scrollState = 0;
	double lastScrollY;
	
	String[] branchOptions, departmentOptions, sectionOptions;
	String serverUrl, serviceName, requestActionUnused, phoneNumber, emailAddress, addressText,
		   selectedBranch, selectedDepartment, selectedSection;
	private String username, password, userId;
	// An empty value means no name filter in both the local query and the server query string.
	String searchText = "";
	int fetchCount, loadedCount, selectedIndex, itemCount, pendingRequest, screenWidth;
	// initialLoad starts true, so the body of startInitialLoad runs once per fragment instance.
	// adminMode is decided there from the stored access level.
	private boolean initialLoad = true, adminMode = false, listingVisible = false;
	boolean searchMode = false, isLoading = false, dialogShown = false, mapReady = false,
			contactsLoaded = false, staffLoaded = false, searchActive = false;
	//endregion
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		rootView = inflater.inflate(R.layout.fragment_staff, container, false);
		initialize(savedInstanceState);
		return rootView;
	}
	
	public void initialize(Bundle savedInstanceState) {
		// Must come first, because it sets appContext, prefs, the database and the WebView that
		// every later step uses.
		initPrefsAndWeb();
		// Needs appContext, which initMap passes to the geocoder.
		initViews(savedInstanceState);
		// Needs the views, since it writes the search hint and the button and back-button texts.
		loadLabels();
		// Runs last because loadStaffContact treats a button whose text equals its loaded label as
		// "no filter".
		startInitialLoad();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The map view must receive the host's lifecycle calls to start and stop drawing.
		mapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	// Reads every line and joins them without line breaks, so a body of "a" newline "b" becomes
	// "ab". Bytes are decoded with the platform default charset, and the input stream is closed
	// before returning.
	private static String readStream(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line = "";
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        is.close();
        return total.toString();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Passing true lets a task that is already running be interrupted, not only one that is
		// still queued.
		contactTask.cancel(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map state goes into the same bundle that later reaches mapView.onCreate in
		// initViews.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onPageSelected() {}

	@Override
	public void onPageDeselected() {}
	
	// Looks up the listing, detail and location views, wires each one to a listener class that is
	// given this fragment, and creates the map.
	private void initViews(Bundle savedBundle) {
		//region List View
		listingLayout = (LinearLayout) rootView.findViewById(com.wellenia.dianjiangtai.R.id.v_staff_listing);

		//set up controls
		detailPage = (RelativeLayout) rootView.findViewById(com.wellenia.dianjiangtai.R.id.v_staffdetail_page);
		outsideButtonLayout = (LinearLayout) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.v_staff_outsidebutton);
		insideButtonLayout = (LinearLayout) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.v_staff_insidebutton);
		filterLayout = (LinearLayout) rootView.findViewById(com.wellenia.dianjiangtai.R.id.v_staff_filter);
		detailScroll = (ScrollView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.scroll_staffdetail);
		
		searchView = (SearchView) rootView.findViewById(com.wellenia.dianjiangtai.R.id.sv_staff);
		// Closing the search and submitting or changing its text are handled by separate listener
		// classes.
		searchView.setOnCloseListener(new StaffSearchCloseListener(this));
		searchView.setOnQueryTextListener(new StaffSearchQueryListener(this));
		
		branchButton = (Button) rootView.findViewById(com.wellenia.dianjiangtai.R.id.btn_staff_branch);
		branchButton.setOnClickListener(new BranchClickListener(this));
		departmentButton = (Button) rootView.findViewById(com.wellenia.dianjiangtai.R.id.btn_staff_dept);	
		departmentButton.setOnClickListener(new DepartmentClickListener(this));
		sectionButton = (Button) rootView.findViewById(com.wellenia.dianjiangtai.R.id.btn_staff_section);
		sectionButton.setOnClickListener(new SectionClickListener(this));

		staffGrid = (GridViewWithHeaderAndFooter) rootView.findViewById(com.wellenia.dianjiangtai.R.id.gv_staff);
		staffGrid.setOnItemClickListener(new StaffGridItemClickListener(this));
		// Scrolling the grid is handled by the load-more listener, which works with the offset
		// fields.
		staffGrid.setOnScrollListener(new LoadMoreScrollListener(this));
		loadMoreLayout = (LinearLayout) rootView.findViewById(com.wellenia.dianjiangtai.R.id.v_staff_loadmore);

		pbLayout = (LinearLayout) rootView.findViewById(com.wellenia.dianjiangtai.R.id.v_staff_pb);
		syncProgressBar = (ProgressBar) rootView.findViewById(com.wellenia.dianjiangtai.R.id.pb_staff);
		// The maximum of 100 lets progress be set directly as a percent, matching the "0%" status
		// text below.
		syncProgressBar.setMax(100);
		pbTitleView = (TextView) rootView.findViewById(com.wellenia.dianjiangtai.R.id.tv_staff_pbtitle);
		pbStatusView = (TextView) rootView.findViewById(com.wellenia.dianjiangtai.R.id.tv_staff_pbstatus);
		pbStatusView.setText("0%");
		//endregion
		
		//region Location Page
		locationPage = (LinearLayout) rootView.findViewById(com.wellenia.dianjiangtai.R.id.v_location_page);
		backButton = (Button) locationPage.findViewById(com.wellenia.dianjiangtai.R.id.btn_location_back);
		backButton.setOnClickListener(new CloseMapClickListener(this));
		// Stays hidden until the address icon on the detail page opens it.
		locationPage.setVisibility(View.GONE);
		mapView = (MapView) locationPage.findViewById(com.wellenia.dianjiangtai.R.id.map_staff);
		// onCreate must reach the map view before initMap calls getMap.
		mapView.onCreate(savedBundle);// Create map here
		initMap(); // Map components initialization
		//endregion
		
	}
	
	// Reads connection and login settings, builds the request WebView and its JavaScript bridge,
	// opens the database and loads the shared animations.
	private void initPrefsAndWeb() {
		appContext = getActivity().getApplicationContext();
		((MainPagerActivity) getActivity()).setFragmentTag("staff", this.getTag());
		
		// Settings and login values live in one preference file, and localized labels live in a
		// second one read by loadLabels.
		prefs = appContext.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		langPrefs = appContext.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);
		
		String svr =  prefs.getString("server", "0");
		String cloudSvr = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
		serviceName = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
		String ip = prefs.getString("ip", getResources().getString(R.string.serverservice));
		String port = prefs.getString("port", getResources().getString(R.string.serverservice));
		// A stored "server" of "0", or no stored value, selects the cloud server. Any other value
		// joins ip and port, so "host" and "8080" give "host:8080".
		serverUrl = svr.equalsIgnoreCase("0")	? cloudSvr : (ip + ":" + port);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		userId = prefs.getString("userid", "");
		

		//region WebView
		webView = new WebView(appContext);
		// JavaScript is turned on so the local page can run and call back through the bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		jsInterface = new JavascriptBridge(this);
		// Page scripts reach the bridge object under the name "JSInterface".
		webView.addJavascriptInterface(jsInterface, "JSInterface");
		
		com.wellenia.dianjiangtai.object.DatabaseHelper dbHelper = new com.wellenia.dianjiangtai.object.DatabaseHelper(appContext);
		database = dbHelper.getWritableDatabase();
		// Tables are created on the writable handle before any query or delete in this class runs.
		dbHelper.createTables(database);
		
		//Get screen width
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width in pixels is passed to every grid adapter created in queryStaffList.
		screenWidth = metrics.widthPixels;
		
		slideUpAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_up);
		slideDownAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_down);
		
		// The keyboard starts hidden, and the window resizes when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	private void initMap() {
		// The guard keeps a second call from replacing the map and creating another geocoder.
		if (aMap == null) {
			aMap = mapView.getMap();
			geocodeSearch = new GeocodeSearch(appContext);
			geocodeSearch.setOnGeocodeSearchListener(this);			
		}
	}
	
	/**
	 * Show marker for the map
	 * @param lp Latitude and Longitude of the location
	 * @param extraInfo Any additional information
	 */
	private void showMarker(LatLng lp, String extraInfo) {
		// Zoom level 16 is applied together with the move, as one animated camera change.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(lp, 16); 
		aMap.animateCamera(update);
		
		Marker marker = aMap.addMarker(new MarkerOptions()
				.position(lp)
				.title(addressLabel)
				.snippet(extraInfo)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// The info window opens only when the map returned a marker.
		if (marker != null)
			marker.showInfoWindow();
	}
	
	// Switches from the listing page to the detail page before filling in the detail views.
	void openStaffDetail(com.wellenia.dianjiangtai.object.UserInfo info) {
		detailPage.setVisibility(View.VISIBLE);
		listingLayout.setVisibility(View.GONE);
		showStaffDetail(info);
	}
	
	/**
	 * Only filters that are not fixed by the user's access rights are toggled
	 */
	void setFilterEnabled(boolean enabled) {
		// Only buttons whose stored value is "0" are toggled. A stored "1" marks a filter that
		// startInitialLoad has locked, so that button stays disabled.
		if (prefs.getString("branch", "0").equalsIgnoreCase("0")) {
			branchButton.setEnabled(enabled);
		}
		if (prefs.getString("department", "0").equalsIgnoreCase("0")) {
			departmentButton.setEnabled(enabled);
		}
		if (prefs.getString("section", "0").equalsIgnoreCase("0")) {
			sectionButton.setEnabled(enabled);
		}
	}
	
	// Binds the detail page to one staff record. The contact icons depend on the fields
	// phoneNumber, emailAddress and addressText, not on info, so the caller must set those fields
	// first.
	private void showStaffDetail(com.wellenia.dianjiangtai.object.UserInfo info) {
		Button outsideDoneButton = (Button) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.btn_staffdetail_outsidedone);
		outsideDoneButton.setOnClickListener(new CloseDetailClickListener(this));
		outsideDoneButton.setText(backText);
		Button insideDoneButton = (Button) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.btn_staffdetail_insidedone);
		insideDoneButton.setOnClickListener(new CloseDetailClickListener(this));
		insideDoneButton.setText(backText);
		ImageView photoImage = (ImageView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.img_staffdetail_photo);
		View suspendedOverlay = detailPage.findViewById(com.wellenia.dianjiangtai.R.id.v_staffdetail_photo);
		ImageView phoneImage = (ImageView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.img_staffdetail_phone);
		phoneImage.setOnClickListener(new PhoneClickListener(this));
		ImageView messageImage = (ImageView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.img_staffdetail_message);
		messageImage.setOnClickListener(new SmsClickListener(this));
		ImageView emailImage = (ImageView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.img_staffdetail_email);
		emailImage.setOnClickListener(new EmailClickListener(this));
		ImageView addressImage = (ImageView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.img_staffdetail_address);
		addressImage.setOnClickListener(new ShowMapClickListener(this));
		phoneImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_phone);
		messageImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_message);
		emailImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_scemail);
		addressImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_address);
		// An empty phone number disables both the call icon and the message icon.
		if (phoneNumber.isEmpty()) {
			phoneImage.setClickable(false);
			phoneImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_phone_disable);
			messageImage.setClickable(false);
			messageImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_message_disable);
		}
		if (emailAddress.isEmpty()) {
			emailImage.setClickable(false);
			emailImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_scemail_disable);
		}
		if (addressText.isEmpty()) {
			addressImage.setClickable(false);
			addressImage.setImageResource(com.wellenia.dianjiangtai.R.drawable.ic_address_disable);
		}
		TextView phoneTitle = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.tv_staffdetail_phone);
		TextView emailTitle = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.tv_staffdetail_email);
		TextView addressTitle = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.tv_staffdetail_address);
		TextView branchTitle = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.tv_staffdetail_branch);
		TextView departmentTitle = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.tv_staffdetail_department);
		TextView sectionTitle = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.tv_staffdetail_section);
		phoneTitle.setText(phoneLabel + ": ");
		emailTitle.setText(emailLabel + ": ");
		addressTitle.setText(addressLabel + ": ");
		branchTitle.setText(branchLabel);
		departmentTitle.setText(departmentLabel);
		sectionTitle.setText(sectionLabel);
		TextView fullNameValue = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.val_staffdetail_fullname);
		TextView branchValue = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.val_staffdetail_branch);
		TextView departmentValue = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.val_staffdetail_department);
		TextView sectionValue = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.val_staffdetail_section);
		TextView phoneValue = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.val_staffdetail_phone);
		TextView emailValue = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.val_staffdetail_email);
		TextView addressValue = (TextView) detailPage.findViewById(com.wellenia.dianjiangtai.R.id.val_staffdetail_address);
		fullNameValue.setText(info.name);
		branchValue.setText(info.branch);
		departmentValue.setText(info.department);
		sectionValue.setText(info.section);
		phoneValue.setText(info.phone);
		emailValue.setText(info.email);
		addressValue.setText(info.address);
		// Any gender other than "Female" (compared without case) gets the neutral default picture.
		if (info.photo.isEmpty()) {
			// No stored photo: fall back to the default picture for the gender
			if (info.gender.equalsIgnoreCase("Female")) {
				photoImage.setImageBitmap(com.wellenia.dianjiangtai.object.ImageHelper.processPhoto(BitmapFactory.decodeResource(appContext.getResources(),
						com.wellenia.dianjiangtai.R.drawable.nophoto_female)));
			} else {
				photoImage.setImageBitmap(com.wellenia.dianjiangtai.object.ImageHelper.processPhoto(BitmapFactory.decodeResource(appContext.getResources(),
						com.wellenia.dianjiangtai.R.drawable.nophoto)));
			}
		} else {
			// The photo is held as Base64 text, which queryStaffList produces from the stored
			// blob, so it is decoded back to bytes here.
			byte[] photoBytes = Base64.decode(info.photo, Base64.DEFAULT);
			photoImage.setImageBitmap(com.wellenia.dianjiangtai.object.ImageHelper.processPhoto(BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length)));
		}
		// A non-empty suspend date shows the overlay on the photo and greys the name. Otherwise
		// the overlay is hidden and the name is white.
		if (!info.suspendDate.isEmpty()) {
			suspendedOverlay.setVisibility(View.VISIBLE);
			fullNameValue.setTextColor(Color.parseColor("#7e8386"));
		} else {
			suspendedOverlay.setVisibility(View.GONE);
			fullNameValue.setTextColor(Color.parseColor("#ffffff"));
		}
		// A new layout listener is added on every call to this method.
		detailScroll.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this));
	}
	
	// On KitKat and later the result comes back through the callback. On older versions the script
	// runs as a javascript: URL, which returns no value.
	void runScript(String script) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(script, new EncryptValueCallback(this));
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}
	
	// Each label comes from the language preferences by key, falling back to the bundled string
	// resource. noDataText is the one label read from resources only.
	private void loadLabels() {
		searchView.setQueryHint(langPrefs.getString("searchbyname", getResources().getString(R.string.staff_search)));
		phoneLabel = langPrefs.getString("phone", getResources().getString(R.string.phone));
		emailLabel = langPrefs.getString("email", getResources().getString(R.string.email));
		addressLabel = langPrefs.getString("address", getResources().getString(R.string.address));
		branchLabel = langPrefs.getString("branch", getResources().getString(R.string.branch));
		departmentLabel = langPrefs.getString("department", getResources().getString(R.string.department));
		sectionLabel = langPrefs.getString("section", getResources().getString(R.string.section));
		allText = langPrefs.getString("all", getResources().getString(R.string.all));
		
		branchButton.setText(branchLabel);
		departmentButton.setText(departmentLabel);
		sectionButton.setText(sectionLabel);
		yesText = langPrefs.getString("yes", getResources().getString(R.string.btn_yes));
		noText = langPrefs.getString("no", getResources().getString(R.string.btn_no));
		okText = langPrefs.getString("ok", getResources().getString(R.string.btn_ok));
		selectText = langPrefs.getString("select", getResources().getString(R.string.btn_select));
		cancelText = langPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));
		backText = langPrefs.getString("back", getResources().getString(R.string.action_back));
		backButton.setText(backText);
		tryAgainText = langPrefs.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
		callPhoneText = langPrefs.getString("makephonecall", getResources().getString(R.string.staff_callphone));
		sendMessageText = langPrefs.getString("sendmessage", getResources().getString(R.string.staff_sendmessage));
		sendEmailText = langPrefs.getString("sendemail", getResources().getString(R.string.staff_sendemail));
		viewDetailText = langPrefs.getString("viewstaffdetail", getResources().getString(R.string.staff_viewdetail));
		// Read from resources only, with no language-preference lookup.
		noDataText = getResources().getString(R.string.noavailabledata);
		errorText = langPrefs.getString("error", getResources().getString(R.string.error));
		selectOptionText = langPrefs.getString("selectoption", getResources().getString(R.string.selectoption));
		chooseAppText = langPrefs.getString("chooseapp", getResources().getString(R.string.chooseapp));
		chooseEmailText = langPrefs.getString("chooseemail", getResources().getString(R.string.chooseemail));
		locationServiceText = langPrefs.getString("locationservice", getResources().getString(R.string.locationservice));
		timeoutTitle = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
		loginAgainText = langPrefs.getString("loginagain", getResources().getString(R.string.loginagain));
		noEmailClientText = langPrefs.getString("noemailclient", getResources().getString(R.string.noemailclient));
		geoRequestFailText = langPrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));
		switchGpsText = langPrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));
		cantConnectText = langPrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
		cantFindHostText = langPrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
		noLocationText = langPrefs.getString("msgnolocation", getResources().getString(R.string.msgnolocation));
		timeoutMessage = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
		
		
		// Turn escaped "\n" sequences from the stored labels into real line breaks
		loadingText = langPrefs.getString("staffcontact_loading", getResources().getString(R.string.staff_loading));
		// The regex matches a literal backslash followed by n, and the replacement turns it into a
		// real newline.
		loadingText = loadingText.replaceAll("\\\\n", "\\\n");
		connectingText = langPrefs.getString("server_connecting", getResources().getString(R.string.server_connecting));
		connectingText = connectingText.replaceAll("\\\\n", "\\\n");
		// Keeps only the first line and adds an ellipsis, so "Connecting" newline "Please wait"
		// becomes "Connecting...".
		connectingText = connectingText.split("\\\n")[0] + "...";
		
		mapLoadingText = langPrefs.getString("map_loading", getResources().getString(R.string.map_loading));
		mapLoadingText = mapLoadingText.replaceAll("\\\\n", "\\\n");
	}
	
	// The three modes send the same user and password query and differ only in requestAction. For
	// any other filterMode the query stays empty and requestAction keeps its previous value.
	final void loadOptionList() {
		String tempQuery = "";
		if (filterMode == modeBranch) {
			tempQuery = username + "|" + password;
			requestAction ="getBranch";
		} else if (filterMode == modeDepartment) {
			tempQuery = username + "|" + password;
			requestAction = "getDepartment";
		} else if (filterMode == modeSection) {
			tempQuery = username + "|" + password;
			requestAction = "getSection";
		}
		// The chrome client and web client are replaced on each call, so only the client from the
		// latest request receives page events.
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new StaffFilterWebClient(this, tempQuery));
		// KitKat and later load a different asset page than older versions, matching the split in
		// runScript.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
	}
	
	/**
	 * Read the stored staff contacts matching the current search and filters into the grid
	 */
	final void queryStaffList() {
		// Both lists are rebuilt from scratch, so rows from an earlier query never carry over.
		staffList = new ArrayList<>();
		allStaffList = new ArrayList<>();
		// The dialog cannot be cancelled and stays up until the query and grid update finish
		// below.
		syncDialog = new ProgressDialog(getActivity());
		syncDialog.setMessage(loadingText);
		syncDialog.setCancelable(false);
		syncDialog.show();
		String[] columns = {"userid", "fullname", "gender", "branch", "department", "section", "phone", "email", "address",
				"cardno", "suspenddate", "photo"};
		// The WHERE clause grows one term per active filter. For example, search "abc" plus a
		// chosen branch gives "fullname Like ? AND branch = ?" with the arguments "%abc%" and
		// selectedBranch.
		String selection = "";
		ArrayList<String> selectionArgs = new ArrayList<>();
		if (!searchText.isEmpty()) {
			selection = "fullname Like ?";
			selectionArgs.add("%" + searchText + "%");
		}
		// A button that still shows its label means that filter is unset.
		if (!branchButton.getText().toString().equalsIgnoreCase(branchLabel)) {
			if (selection.isEmpty()) {
				selection = "branch = ?";
			} else {
				selection = selection + " AND branch = ?";
			}
			// The bound value comes from selectedBranch, not from the button text.
			selectionArgs.add(String.valueOf(selectedBranch));
		}
		if (!departmentButton.getText().toString().equalsIgnoreCase(departmentLabel)) {
			if (selection.isEmpty()) {
				selection = "department = ?";
			} else {
				selection = selection + " AND department = ?";
			}
			selectionArgs.add(String.valueOf(selectedDepartment));
		}
		if (!sectionButton.getText().toString().equalsIgnoreCase(sectionLabel)) {
			if (selection.isEmpty()) {
				selection = "section = ?";
			} else {
				selection = selection + " AND section = ?";
			}
			selectionArgs.add(String.valueOf(selectedSection));
		}
		Log.d("db selection", selection);
		// With no filters both selection and args stay null, which returns every row.
		String[] args = null;
		if (selection.isEmpty()) {
			selection = null;
		} else {
			args = selectionArgs.toArray(new String[selectionArgs.size()]);
		}
		Cursor cursor;
		// Search results and browsed contacts are kept in separate tables, and searchMode picks
		// which one is read.
		if (searchMode) {
			cursor = database.query("searchstaff", columns, selection, args, null, null, "id ASC");
		} else {
			cursor = database.query("staff", columns, selection, args, null, null, "id ASC");
		}
		// With an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Log.d("database", String.valueOf(cursor.getCount()));
			com.wellenia.dianjiangtai.object.UserInfo info = new com.wellenia.dianjiangtai.object.UserInfo();
			info.userId = cursor.getString(cursor.getColumnIndex("userid"));
			info.gender = cursor.getString(cursor.getColumnIndex("gender"));
			info.name = cursor.getString(cursor.getColumnIndex("fullname"));
			info.branch = cursor.getString(cursor.getColumnIndex("branch"));
			info.department = cursor.getString(cursor.getColumnIndex("department"));
			info.section = cursor.getString(cursor.getColumnIndex("section"));
			info.phone = cursor.getString(cursor.getColumnIndex("phone"));
			info.email = cursor.getString(cursor.getColumnIndex("email"));
			info.address = cursor.getString(cursor.getColumnIndex("address"));
			info.cardNo = cursor.getString(cursor.getColumnIndex("cardno"));
			info.suspendDate = cursor.getString(cursor.getColumnIndex("suspenddate"));
			// The blob is stored as Base64 text so showStaffDetail can decode it again.
			info.photo = Base64.encodeToString(cursor.getBlob(cursor.getColumnIndex("photo")), Base64.DEFAULT);
			staffList.add(info);
			allStaffList.add(info);
			cursor.moveToNext();
		}
		// The grid is rebuilt with the rows found. With no match it is emptied, and the previous
		// footer stays.
		if (staffList.size() > 0) {
			// The adapter gets true when rows exist and false when it is built with the empty list
			// below.
			adapter.StaffGridAdapter gridAdapter = new adapter.StaffGridAdapter(getActivity(), staffList, screenWidth, true);
			staffGrid.invalidateViews();
			// The old footer is removed first so repeated queries do not stack several load-more
			// footers.
			if (footerView != null) {
				staffGrid.removeFooterView(footerView);
			}
			footerView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(com.wellenia.dianjiangtai.R.layout.staff_loadmore_footer, null, false);
			staffGrid.addFooterView(footerView);
			staffGrid.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		} else {
			staffGrid.setAdapter(new adapter.StaffGridAdapter(getActivity(), staffList, screenWidth, false));
		}
		cursor.close();
		// The dialog is dismissed only after the cursor is closed.
		if (syncDialog != null) {
			syncDialog.dismiss();
		}
	}
	
	/**
	 * Reload staff contacts from the server
	 */
	final void loadStaffContact() {
		// A button showing its label sends an empty value, otherwise its text is sent. For
		// example, a branch button reading "East" with untouched department and section buttons
		// gives "East", "", "".
		String branch = branchButton.getText().toString().equals(branchLabel) ? "" : branchButton.getText().toString();
		String department = departmentButton.getText().toString().equals(departmentLabel) ? "" : departmentButton.getText().toString();
		String section = sectionButton.getText().toString().equals(sectionLabel) ? "" : sectionButton.getText().toString();
		
		if (adminMode)
			requestAction = "adminViewStaffContact";
		else
			requestAction = "viewStaffContact";
		
		pbTitleView.setText(connectingText);
		pbStatusView.setText("");
		staffGrid.setEnabled(true);
		
		// All three offsets start from the same saved offset for the current mode, and the page
		// count comes from that mode too.
		requestOffset = loadStage = currentOffset = searchMode ? searchOffset : browseOffset;
		pageCount = searchMode ? searchPageCount : browsePageCount;
		// Fields are pipe-separated in a fixed order. User "u", password "p", offset 0, search
		// "abc" and no filters give "u|p|0|abc|||".
		final String tempQuery = username + "|" + password + "|" + requestOffset + "|" + (searchText.trim()) + "|" + branch.trim() + "|" + department.trim() + "|" + section.trim();
		// The logged copy replaces the password with asterisks.
		Log.e("loadStaffContact", "link = " + username + "|***|" + requestOffset + "|" + (searchText.trim()) + "|" + branch.trim() + "|" + department.trim() + "|" + section.trim());
			
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new StaffWebClient(this, tempQuery));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
		} else {
			webView.loadUrl("file:///android_asset/www/enc.html");
		}
		
	}
	
	/**
	 * Geocode the address to get latitude and longitude
	 */
	final void geocodeLocation() {
		// The lookup is asynchronous, and its result arrives later in onGeocodeSearched. The
		// second argument is null.
		GeocodeQuery query = new GeocodeQuery(addressText, null);
		geocodeSearch.getFromLocationNameAsyn(query); 
	}
	
	// Returns the response body as one string. A connection or read timeout or refused connection
	// gives "timeout", and any other failure gives "wronghost", except that one with no message also
	// counts as "timeout". Callers tell a failure from a real body only by these two words.
	public String httpGet(String url) {
		// An empty string is returned when the response has no content stream.
		String result = "";
		try {
			HttpGet get = new HttpGet(url);
			BasicHttpParams params = new BasicHttpParams();
			// Connecting and each read may take up to 40000 ms (40 s) before the timeout branches
			// below are taken.
			HttpConnectionParams.setConnectionTimeout(params, 40000);
			HttpConnectionParams.setSoTimeout(params, 40000);
			HttpClient client = new DefaultHttpClient(params);
			InputStream content = client.execute(get).getEntity().getContent();
			if (content != null) {
				result = readStream(content);
			}
		} catch (ConnectTimeoutException e) {
			Log.d("ConnectTimeoutException", e.getMessage());
			result = "timeout";
		} catch (ConnectException e) {
			Log.d("ConnectException", e.getMessage());
			result = "timeout";
		} catch (SocketTimeoutException e) {
			// No answer within the read timeout
			result = "timeout";
		} catch (Exception e) {
			// Any other failure with no message is reported as "timeout" and without a stack
			// trace.
			if (e.getMessage() == null) {
				result = "timeout";
			} else {
				e.printStackTrace();
				result = "wronghost";
			}
		}
		return result;
	}
	
	// Clears old staff rows, decides admin or regular mode from the stored access level, sets up
	// the filter bar to match, then starts the first server load.
	public void startInitialLoad() {
		if (initialLoad) {
			Log.d("staff contact initload", "enter");
			initialLoad = false;
			prefs = appContext.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
			// Only the "staff" table is cleared here. The "searchstaff" table keeps its rows.
			database.delete("staff", null, null);
			// With no stored value the default "1" applies, which takes the admin path. A stored
			// value that is not a number makes parseInt throw.
			int rightAccess = Integer.parseInt(prefs.getString("rightaccess", "1"));
			// Only levels 1, 4, 5 and 100 get admin mode. For example, level 3 hides the filter
			// bar, while level 4 shows it.
			if (rightAccess != 1 && rightAccess != 4 && rightAccess != 5 && rightAccess != 100) {
				adminMode = false;
				requestAction = "viewStaffContact";
				filterLayout.setVisibility(View.GONE);
				listingLayout.setBackgroundColor(Color.parseColor("#1d6798"));
			} else {
				Log.d("admin",
						prefs.getString("branch", "0") + ", " + prefs.getString("department", "0") + ", "
						+ prefs.getString("section", "0"));
				adminMode = true;
				requestAction = "adminViewStaffContact";
				// Filters fixed for this user are shown dimmed and locked
				if (prefs.getString("branch", "0").equalsIgnoreCase("1")) {
					branchButton.setAlpha(0.5F);
					branchButton.setEnabled(false);
				}
				if (prefs.getString("department", "0").equalsIgnoreCase("1")) {
					departmentButton.setAlpha(0.5F);
					departmentButton.setEnabled(false);
				}
				if (prefs.getString("section", "0").equalsIgnoreCase("1")) {
					sectionButton.setAlpha(0.5F);
					sectionButton.setEnabled(false);
				}
				filterLayout.setVisibility(View.VISIBLE);
			}
			// Runs with the requestAction and filter button state chosen above.
			loadStaffContact();
		}
	}
	
	// Steps back one page: from the detail page to the listing, from the map page to the detail
	// page, and otherwise closes the host activity.
	public void goBack() {
		// Detail is checked first. The map page is reached only from the detail page, so leaving
		// it shows the detail page again.
		if (detailPage.getVisibility() == View.VISIBLE) {
			detailPage.setVisibility(View.GONE);
			listingLayout.setVisibility(View.VISIBLE);
		} else if (locationPage.getVisibility() == View.VISIBLE) {
			detailPage.setVisibility(View.VISIBLE);
			locationPage.setVisibility(View.GONE);
		} else {
			((MainPagerActivity) getActivity()).finish();
		}
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int code) {
		// Only code 0 is treated as success. Codes 27 and 32 get their own toasts, and any other
		// code gets the generic one.
		if (code == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				// Only the first match is shown, even when several addresses are returned.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				showMarker(new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude()),
						"\u7ecf\u7eac\u5ea6\u503c:" + address.getLatLonPoint()
						+ "\n\u4f4d\u7f6e\u63cf\u8ff0:" + address.getFormatAddress());
			} else {
				// Success with an empty or missing result list still reports no result.
				Toast.makeText(appContext, "Null - no result", Toast.LENGTH_SHORT).show();
			}
		} else if (code == 27) {
			Toast.makeText(appContext, "Error - bad network connection", Toast.LENGTH_SHORT).show();
		} else if (code == 32) {
			Toast.makeText(appContext, "Error - wrong key", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(appContext, "Error - other", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int code) {}

	/**
	 * Show a dialog for the user to choose option from the list
	 * @param title Title of the dialog
	 * @param content String array of the options
	 */
	void showOptionDialog(String title, final String[] content) {	
		// Sets selectedIndex to the position of the current button text in content, or to 0 when
		// the button still shows its label. Then it opens a single-choice dialog with that item
		// checked.
		staffGrid.setEnabled(true);
		
		if (filterMode == modeBranch) {
			if (!branchButton.getText().toString().equalsIgnoreCase(branchLabel)) {
				// Matching ignores case. If the text is not found in content, selectedIndex keeps
				// its value from before this call.
				for (int i = 0; i < content.length; i++)
					if (branchButton.getText().toString().equalsIgnoreCase(content[i])) {
						selectedIndex = i;
						break;
				}
			} else selectedIndex = 0;
		} else if (filterMode == modeDepartment) {
			if (!departmentButton.getText().toString().equalsIgnoreCase(departmentLabel)) {
				for (int i = 0; i < content.length; i++)
					if (departmentButton.getText().toString().equalsIgnoreCase(content[i])) {
						selectedIndex = i;
						break;
				}
			} else selectedIndex = 0;
		} else if (filterMode == modeSection) {
			if (!sectionButton.getText().toString().equalsIgnoreCase(sectionLabel)) {
				for (int i = 0; i < content.length; i++)
					if (sectionButton.getText().toString().equalsIgnoreCase(content[i])) {
						selectedIndex = i;
						break;
				}
			} else selectedIndex = 0;
		}

		// The index from before the dialog is kept so the cancel button and the cancel listener
		// can restore it.
		final int tempIndex = selectedIndex;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity()); 
		// Each tap on an item goes to the position listener, and the chosen content is applied
		// only by the select button's listener.
		builder.setSingleChoiceItems(content, selectedIndex, new StaffPositionListener(this)); 
		builder.setTitle(title);
		builder.setPositiveButton(selectText, new StaffOptionSelectedListener(this, content));
		builder.setNegativeButton(cancelText, new StaffOptionCancelListener(this, tempIndex));
		builder.setOnCancelListener(new StaffDismissListener(this, tempIndex));
		builder.show();
	}
}
