/*
 * Shows the user's push notifications as a grid of two category tiles, a list page and a detail
 * page, with the messages cached in a local SQLite "notification" table. Server requests go
 * through a hidden WebView: each load method joins its parameters with "|" and hands them to a
 * WebViewClient before loading a bundled HTML page, and results return through the JavaScript
 * interface and the task fields. Server rows are written by parseAndStore, read back into allItems
 * by loadFromDatabase, then filtered by tab type and search text into filteredItems for the list
 * adapter. Setup must run in the order loadStrings, bindViews, initData, because each step reads
 * values the previous one set.
 */
package com.wellenia.dianjiangtai.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.wellenia.dianjiangtai.MainActivity;
import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.NotificationItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import adapter.GridAdapter;
import adapter.ListAdapter;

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

/**
 * Keeps one cached view hierarchy and one WebView for the fragment's life; tabType, pageOffset,
 * latestDateTime, endReached and isLoading together describe the list page currently being paged.
 */
public class NotificationFragment extends Fragment {
    // Common
    public View rootView;
    /**
     * Set from getActivity() on every onCreateView, before any method that inflates views or opens
     * the database.
     */
    Context context;
    private SharedPreferences languagePrefs;
    SharedPreferences prefs;
    MainActivity mainActivity;

    // Server
    private String cloudServer;
    String serverService;
    private String serverMode;
    private String serverIp;
    private String serverPort;
    /**
     * Either the cloud server value or "ip:port", chosen in initData from the "server" preference.
     */
    String serverAddress;

    // JavaScript variables
    private WebView webView;
    /**
     * Registered on the WebView under the name "JSInterface", so the bundled HTML page can call
     * back into this fragment.
     */
    NotificationJsInterface jsInterface;
    public ListLoadTask listLoadTask;
    public CountLoadTask countLoadTask;
    public DetailLoadTask detailLoadTask;

    // JavaScript parameters
    private String userId;
    private String username;
    private String password;
    /**
     * Message id passed to loadDetail; filterList sets it to "-1" when the "All" tab is filtered.
     */
    String detailMessageId;

    // Database
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    // ArrayList for list
    private ArrayList allItems;
    /**
     * Subset of allItems that passes the current tab and search filters; it is rebuilt as a new
     * list on each filter pass rather than cleared in place.
     */
    ArrayList filteredItems;

    // Adapter
    private GridAdapter gridAdapter;
    private ListAdapter listAdapter;

    // Grid view
    SwipeRefreshLayout gridRefresh;
    GridView gridView;
    private String[] tabTitles = new String[2];
    private int[] tabIcons = {R.drawable.icn_announcement, R.drawable.icn_attendance_notification};

    // Tab type
    int tabType = 0;      // 0: All, 1: Announcement, 2: Attendance
    /**
     * Paging offset sent to the server in loadList; switchTab resets it to 0 when the tab changes.
     */
    int pageOffset = 0;
    int selectedIndex;
    /**
     * Tab to return to when the detail page is closed; onBack copies it back into tabType.
     */
    int previousTab = -1; // 0: All, 1: Announcement, 2: Attendance

    // Menu
    public ImageView menuButton;

    // Search view
    private SearchView searchView;
    boolean searchActive = false;

    // List view
    LinearLayout listPage;
    SwipeRefreshLayout listRefresh;
    ListView listView;
    View footerView;
    /**
     * Set once a page shorter than 30 rows is seen, so further paging can stop; switchTab and
     * onBack clear it.
     */
    boolean endReached = false;
    /**
     * Guards loadList so that a second request is not started while one is still running.
     */
    boolean isLoading = false;
    boolean autoLoad = true;

    String cantFindHostError, cantConnectError;

    // Detail layout
    LinearLayout detailPage;
    RelativeLayout connectingView;
    private TextView subjectTitle, dateTimeTitle, messageTitle;
    TextView subjectContent, dateTimeContent, messageContent;
    private TextView connectingText;

    String errorText, titleTimeout, loginAgain;

    String msgTimeout;

    // Language strings
    private String subjectText, dateTimeText, messageText;
    private String announcementLabel, changeRequestLabel, attendanceLabel, holidayEventLabel,
            systemConfigLabel, myLibraryLabel, searchHint, backText;

    // Dialog
    String okText, tryAgainText, noText, loadingText, endOfDataText;

    // Time format
    private String dateTimeFormat;

    // Refresh
    boolean pendingRefresh = false;

    // Latest date time used for loading the list
    private String latestDateTime = "";
    /**
     * Set only by loadStrings when the "language" preference is "ar"; it chooses the detail layout
     * and is passed to every ListAdapter.
     */
    private boolean isArabic = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        // The first call inflates the layout and initialises everything. Later calls reuse the
        // cached rootView after detaching it from its previous parent, since a view that still has
        // a parent cannot be returned again.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_notification, container, false);
            initFragment();

            Log.e("loadNotification", "init abc = " + prefs.getString("pushid", ""));
            loadCount();
        } else {
            // Do not inflate the layout again.
            onDestroyView();
        }
        return rootView;
    }

    /**
     * Joins all lines of the stream without their line breaks, so "a\nb" becomes "ab", and closes
     * the stream once it reaches the end.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String result = "";

        while ((line = bReader.readLine()) != null) {
            result += line;
        }

        is.close();

        return result;
    }

    /**
     * Type 0 clears both counters, 1 clears only the announcement counter and 2 only the
     * attendance counter; any other value changes nothing, but the grid is still rebuilt.
     */
    private void resetCounter(int type) {
        if (type == 0) {
            prefs.edit().putString("announcementCounter", "0").commit();
            prefs.edit().putString("attendanceCounter", "0").commit();
        } else if (type == 1) {
            prefs.edit().putString("announcementCounter", "0").commit();
        } else if (type == 2) {
            prefs.edit().putString("attendanceCounter", "0").commit();
        }

        updateGrid();
    }

    // Load control from layout
    private void bindViews(View view) {
        // Menu
        menuButton = (ImageView) view.findViewById(R.id.img_content_menu);
        // Depends on mainActivity, which initFragment assigns before calling bindViews.
        menuButton.setOnClickListener(new MenuClickListener(this));

        // Search view
        searchView = (SearchView) rootView.findViewById(R.id.sv_notification);
        searchView.setOnCloseListener(new SearchCloseListener(this));
        // searchHint and loadingText must already be loaded by loadStrings, or these views get
        // null text.
        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        connectingView = (RelativeLayout) rootView.findViewById(R.id.v_connecting);
        connectingText = (TextView) rootView.findViewById(R.id.tv_notification_connecting);
        connectingText.setText(loadingText);
        connectingView.setVisibility(View.GONE);

        // Grid view
        gridRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.gv_notification_refresh);
        gridRefresh.setOnRefreshListener(new GridRefreshListener(this));

        gridView = (GridView) rootView.findViewById(R.id.gv_notification);
        gridView.setOnItemClickListener(new GridItemClickListener(this));

        // The grid and the navigation button start out disabled here; this method does not enable
        // them again.
        gridView.setEnabled(false);
        mainActivity.navButton.setClickable(false);

        // List page
        listPage = (LinearLayout) rootView.findViewById(R.id.v_notificationlist_page);

        listRefresh = (SwipeRefreshLayout) listPage.findViewById(R.id.v_notification_list);
        listRefresh.setOnRefreshListener(new ListRefreshListener(this));

        listView = (ListView) listPage.findViewById(R.id.lv_notificationList);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));

        // Detail page
        if (isArabic) {
            detailPage = (LinearLayout) rootView.findViewById(R.id.v_notificationdetail_page_ar);
        } else {
            detailPage = (LinearLayout) rootView.findViewById(R.id.v_notificationdetail_page);
        }

        subjectTitle = (TextView) detailPage.findViewById(R.id.tv_subject);
        subjectContent = (TextView) detailPage.findViewById(R.id.tv_subject_content);
        dateTimeTitle = (TextView) detailPage.findViewById(R.id.tv_date_time);
        dateTimeContent = (TextView) detailPage.findViewById(R.id.tv_datetime_content);
        messageTitle = (TextView) detailPage.findViewById(R.id.tv_message);
        messageContent = (TextView) detailPage.findViewById(R.id.tv_message_content);

        subjectTitle.setText(subjectText);
        dateTimeTitle.setText(dateTimeText);
        messageTitle.setText(messageText);
    }

    // Init fragment, load view and thread
    private void initFragment() {
        ((MainActivity) getActivity()).selectPage("notification", getTag());

        // mainActivity must be assigned before bindViews, and loadStrings must run before
        // bindViews because that method reads isArabic and the label strings.
        mainActivity = (MainActivity) getActivity();
        mainActivity.navButton.setClickable(false);
        loadStrings();
        bindViews(rootView);

        // initData comes last because it attaches adapters and footers to views that bindViews
        // looked up.
        initData();
    }

    // Switch between tab
    private void switchTab(int tabIndex) {
        endReached = false;
        tabType = tabIndex;
        pageOffset = 0;
        latestDateTime = "";

        // Update the record in local database, change its read status
        database = dbHelper.getWritableDatabase();
        // Updates the read status of the stored rows for this user and tab index in the local
        // table.
        dbHelper.updateReadStatus(database, userId, tabIndex);

        // Add footer to show loading status with simple message
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
        footerView.setClickable(false);

        // Set the label text
        TextView textView = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
        textView.setText(loadingText);

        listView.addFooterView(footerView);

        // Clear the data in list
        if (tabType == 0) {
            allItems = new ArrayList();
            listAdapter = new ListAdapter(context, allItems, isArabic);

            listView.setAdapter(listAdapter);
        } else {
            filteredItems = new ArrayList();
            listAdapter = new ListAdapter(context, filteredItems, isArabic);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Sets pushstatus to "1" only for the row that matches both the current userId and the given
     * messageId, then closes the database and refreshes the list adapter.
     */
    private void markAsRead(String messageId) {
        database = dbHelper.getWritableDatabase();

        ContentValues row = new ContentValues();
        row.put("pushstatus", "1");

        String where = "userid = ? AND messageid = ?";
        database.update("notification", row, where, new String[]{userId, messageId});
        database.close();

        listAdapter.notifyDataSetChanged();
    }

    // Load language strings and preferences
    private void loadStrings() {
        String language;

        prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
        languagePrefs = context.getApplicationContext().getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);

        // Set labels
        announcementLabel = languagePrefs.getString("announcement", getResources().getString(R.string.announcement));
        attendanceLabel = languagePrefs.getString("attendance", getResources().getString(R.string.title_activity_attendance));
        systemConfigLabel = languagePrefs.getString("systemconfiguration", getResources().getString(R.string.configuration));
        changeRequestLabel = languagePrefs.getString("changerequest", getResources().getString(R.string.changerequest));
        holidayEventLabel = languagePrefs.getString("holidayevent", getResources().getString(R.string.holidaynevent));
        myLibraryLabel = languagePrefs.getString("mylibrary", getResources().getString(R.string.mylibrary));

        searchHint = languagePrefs.getString("search", getResources().getString(R.string.search));

        // Set labels
        subjectText = languagePrefs.getString("subject", getResources().getString(R.string.subject));
        dateTimeText = languagePrefs.getString("datetime", getResources().getString(R.string.datetime));
        messageText = languagePrefs.getString("message", getResources().getString(R.string.message));

        errorText = languagePrefs.getString("error", getResources().getString(R.string.error));
        titleTimeout = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        loginAgain = languagePrefs.getString("loginagain", getResources().getString(R.string.loginagain));

        cantFindHostError = languagePrefs.getString("conn_cantfindhost_error",
                getResources().getString(R.string.conn_cantfindhost_error));
        cantConnectError = languagePrefs.getString("conn_cantconnect_error",
                getResources().getString(R.string.conn_cantconnect_error));

        msgTimeout = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

        loadingText = languagePrefs.getString("loading", getResources().getString(R.string.loading));
        endOfDataText = languagePrefs.getString("endofdata", getResources().getString(R.string.endofdata));
        // Wraps the text in dashes, so "End" is shown as "-- End --".
        endOfDataText = "-- " + endOfDataText + " --";

        // Dialog
        okText = languagePrefs.getString("ok", getResources().getString(R.string.btn_ok));
        tryAgainText = languagePrefs.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
        noText = languagePrefs.getString("no", getResources().getString(R.string.btn_no));

        backText = languagePrefs.getString("back", getResources().getString(R.string.action_back));

        language = prefs.getString("language", "en");
        // isArabic is only ever set to true here; a later non-Arabic language does not reset it
        // within this method.
        if (language.equalsIgnoreCase("ar")) {
            isArabic = true;
        }
    }

    // Load detail page with a particular message id
    final void loadDetail(String messageId) {
        String params = "";

        params = username + "|" + password + "|" + String.valueOf(tabType) + "|" + messageId;
        Log.d("notificationWeb link", username + "|" + String.valueOf(tabType) + "|" + messageId);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new DetailWebViewClient(this, params));

        // KitKat and later load enc_kitkat.html with the "#notification-launch" fragment; older
        // versions load enc.html without a fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("file:///android_asset/www/enc_kitkat.html" + "#notification-launch");
        } else {
            webView.loadUrl("file:///android_asset/www/enc.html");
        }
    }

    // Initialise array list
    private void initData() {
        allItems = new ArrayList();
        filteredItems = new ArrayList();

        // Set tab labels
        tabTitles[0] = announcementLabel;
        tabTitles[1] = attendanceLabel;

        // Create SQL Lite database object
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        dbHelper.ensureTable(database);

        // Set up web view
        webView = new WebView(context);
        // JavaScript and file access are both needed for the bundled asset page and the
        // JSInterface bridge to work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        jsInterface = new NotificationJsInterface(this);
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
        userId = prefs.getString("companyuserid", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        // Get server detail
        serverMode = prefs.getString("server", "0"); // 0 for cloud server
        cloudServer = prefs.getString("CloudServer",
                getResources().getString(R.string.cloudserver));
        serverService = prefs.getString("ServerService",
                getResources().getString(R.string.serverservice));
        // The ip and port preferences fall back to the serverservice resource string, as
        // ServerService does.
        serverIp = prefs.getString("ip",
                getResources().getString(R.string.serverservice));
        serverPort = prefs.getString("port",
                getResources().getString(R.string.serverservice));

        // Use the cloud server or the local ip:port according to server mode
        serverAddress = serverMode.equalsIgnoreCase("0") ? cloudServer : serverIp + ":" + serverPort;

        // Opening this page resets all six badge counters and the "isnotification" flag to their
        // cleared values.
        prefs.edit().putBoolean("isnotification", false).commit();
        prefs.edit().putString("announcementCounter", "0").commit();
        prefs.edit().putString("attendanceCounter", "0").commit();
        prefs.edit().putString("configurationCounter", "0").commit();
        prefs.edit().putString("requestCounter", "0").commit();
        prefs.edit().putString("myLibraryCounter", "0").commit();
        prefs.edit().putString("holidayNeventCounter", "0").commit();

        // Set time format, either 12-hour or 24-hour
        if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
            dateTimeFormat = "yyyy/MM/dd hh:mm aa";
        } else {
            dateTimeFormat = "yyyy/MM/dd HH:mm";
        }

        // Load all data from database into array list
        loadFromDatabase();

        // Create and set grid view adapter, and initialise list adapter
        gridAdapter = new GridAdapter(context, tabTitles, tabIcons);
        // Starts with -1 instead of a tab index; updateGrid later passes the current tabType.
        gridAdapter.setSelectedIndex(-1);
        gridView.setAdapter(gridAdapter);

        // Add footer to show loading status with simple message
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
        footerView.setClickable(false);

        // Set the label text
        TextView textView = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
        textView.setText(loadingText);

        listView.addFooterView(footerView);

        // Create and set list view adapter
        listAdapter = new ListAdapter(context, allItems, isArabic);
        listView.setAdapter(listAdapter);
    }

    // Execute JavaScript
    final void runJs(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new JsResultCallback(this));
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    // Load count value from server
    final void loadCount() {
        String params = "";

        params = username + "|" + password;
        Log.d("notification count link", username);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CountWebViewClient(this, params));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("file:///android_asset/www/enc_kitkat.html" + "#notification-launch");
        } else {
            webView.loadUrl("file:///android_asset/www/enc.html");
        }
    }

    // Parse JSON array and insert each message into database
    final boolean parseAndStore(String result) {
        // A local variable that hides the field of the same name; callers have to apply the
        // returned value themselves.
        boolean endReached = false;

        try {
            NotificationItem notification = new NotificationItem();

            // Parse string into json array
            JSONArray listArray = new JSONArray(result);
            database = dbHelper.getWritableDatabase();

            for (int i = 0; i < listArray.length(); i++) {
                JSONObject object = listArray.getJSONObject(i);

                ContentValues row = new ContentValues();
                row.put("userid", userId);
                row.put("messageid", object.getString("message_id"));
                row.put("pushtype", object.getString("message_group"));
                row.put("pushsubject", object.getString("subject"));
                row.put("pushmessage", object.getString("message"));
                row.put("pushdatetime", object.getString("create_datetime"));

                String viewDateTime = object.getString("view_datetime");

                // With org.json, a JSON null comes back as the string "null", so only a real view
                // time marks the row as read ("1").
                row.put("pushstatus",
                        ((viewDateTime != null) && !viewDateTime.equalsIgnoreCase("null")) ? "1" : "0");
                database.insert("notification", null, row);
            }

            if (listArray.length() < 30) {
                endReached = true;
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
        }

        return endReached;
    }

    // Load list from web page and insert into database
    final void loadList() {
        String params = "";

        if (!isLoading) {
            isLoading = true;
            connectingView.setVisibility(View.VISIBLE);
            listView.setEnabled(false);

            // The anchor time is taken from preferences only for the first page after a tab
            // switch, so that later pages page against the same server time.
            if (latestDateTime.isEmpty()) {
                latestDateTime = prefs.getString("currentserverdatetime", "");
            }

            Log.d("latest date time", latestDateTime);

            params = username + "|" + password + "|" + String.valueOf(tabType) + "|" + latestDateTime + "|" + String.valueOf(pageOffset);
            Log.d("notification link", username + "|" + String.valueOf(tabType) + "|" + latestDateTime + "|" + String.valueOf(pageOffset));
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new ListWebViewClient(this, params));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.loadUrl("file:///android_asset/www/enc_kitkat.html" + "#notification-launch");
            } else {
                webView.loadUrl("file:///android_asset/www/enc.html");
            }
        }
    }


    // Filter the list according to criteria
    final void filterList(String keyword) {
        int pushTypeInt;

        filteredItems = new ArrayList();

        // Show list page if not shown
        if (keyword.isEmpty() == false || this.listPage.getVisibility() == View.VISIBLE) {
            this.listPage.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < allItems.size(); i++) {
            NotificationItem item = (NotificationItem) allItems.get(i);
            boolean addToItems = false;

            // Check against tab type
            pushTypeInt = Integer.parseInt(item.pushType);
            if ((tabType == 0) ||
                    (pushTypeInt == tabType)) {
                addToItems = true;
            }

            // Check against search condition
            if (addToItems && searchActive) {
                if ((item.subject.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) ||
                        (item.message.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) ||
                        (item.dateTime.contains(keyword))) {
                    addToItems = true;
                } else {
                    addToItems = false;
                }
            }

            if (addToItems) {
                filteredItems.add(item);
            }
        }

        listAdapter = new ListAdapter(context, filteredItems, isArabic);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        // Fewer than 30 matches means nothing more will be paged, so the "loading" footer is
        // replaced by the end-of-data footer. With 30 or more, the current footer is left as it
        // is.
        if (filteredItems.size() < 30) {
            endReached = true;

            if (footerView != null) {
                listView.removeFooterView(footerView);
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.enddata_footer, null, false);
            footerView.setClickable(false);

            // Set the label text
            TextView textView = (TextView) footerView.findViewById(R.id.tv_notification_endofdata);
            textView.setText(endOfDataText);

            listView.addFooterView(footerView);
        }

        // On the "All" tab a detail request is sent with message id "-1".
        if (tabType == 0) {
            detailMessageId = "-1";
            loadDetail(detailMessageId);
        }
    }

    // Load list from local database
    final void loadFromDatabase() {
        Double timeZone = Double.parseDouble(prefs.getString("timezone", "0.00"));
        // The time zone is stored in hours and is converted to whole minutes, truncating any
        // remainder: "5.50" gives 330 and "5.75" gives 345.
        int minuteOffset = (int) (timeZone * 60);

        allItems = new ArrayList();
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();

        // Query from table in descending order
        String query = "SELECT * FROM notification WHERE userid = ? ORDER BY pushdatetime DESC";
        Cursor result = dataBase.rawQuery(query, new String[]{userId});

        // Put all data into array list
        result.moveToFirst();
        while (!result.isAfterLast()) {
            NotificationItem item = new NotificationItem();

            item.userId = result.getString(result.getColumnIndex("userid"));
            item.messageId = result.getString(result.getColumnIndex("messageid"));
            item.pushType = result.getString(result.getColumnIndex("pushtype"));
            item.subject = result.getString(result.getColumnIndex("pushsubject"));
            item.message = result.getString(result.getColumnIndex("pushmessage"));

            String dateTimeStr = result.getString(result.getColumnIndex("pushdatetime"));
            item.pushStatus = result.getString(result.getColumnIndex("pushstatus"));
            // A date that cannot be read is shown empty
            item.dateTime = "";

            // Format time
            try {
                // Parses the stored form, round-trips it through the display pattern, shifts it by
                // minuteOffset and formats it again. An unparseable value leaves dateTime empty.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = inputFormat.parse(dateTimeStr);
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
                date = dateFormat.parse(dateFormat.format(date));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.MINUTE, minuteOffset);
                item.dateTime = String.valueOf(dateFormat.format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            allItems.add(item);

            result.moveToNext();
        }

        result.close();
        dataBase.close();
    }

    /**
     * Recreates the grid adapter so that the tile highlight follows the current tabType. Each
     * counter preference must hold an integer string, or parseInt throws.
     */
    final void updateGrid() {
        int counter = 0;

        gridAdapter = new GridAdapter(context, tabTitles, tabIcons);
        gridAdapter.setSelectedIndex(tabType);
        gridView.setAdapter(gridAdapter);

        counter += Integer.parseInt(prefs.getString("announcementCounter", "0"));
        counter += Integer.parseInt(prefs.getString("attendanceCounter", "0"));
        counter += Integer.parseInt(prefs.getString("configurationCounter", "0"));
        counter += Integer.parseInt(prefs.getString("requestCounter", "0"));
        counter += Integer.parseInt(prefs.getString("myLibraryCounter", "0"));
        counter += Integer.parseInt(prefs.getString("holidayNeventCounter", "0"));
    }


    // Reset list for further loading and display
    final void prepareList() {
        String keyword;

        Log.d("prepare list", "enter");

        filteredItems = new ArrayList();

        // Set list view to be clickable and scrollable
        listView.setEnabled(true);

        // Check data in array list against filter
        for (int i = 0; i < allItems.size(); i++) {
            NotificationItem item = (NotificationItem) allItems.get(i);
            boolean addToItems = false;

            // Check against tab type
            if ((tabType == 0) ||
                    (item.pushType.equalsIgnoreCase(String.valueOf(tabType)))) {
                addToItems = true;
            }

            // Check against search condition
            if (addToItems && searchActive) {
                // Leading and trailing whitespace is removed from the query, so "  abc " matches
                // as "abc".
                keyword = searchView.getQuery().toString().replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                if ((item.message.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) ||
                        (item.subject.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) ||
                        (item.dateTime.contains(keyword))) {
                    addToItems = true;
                } else {
                    addToItems = false;
                }
            }

            if (addToItems) {
                filteredItems.add(item);
            }
        }

        // Set list adapter
        if (listView.getAdapter() == null) {
            listAdapter = new ListAdapter(context, filteredItems, isArabic);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.setItems(filteredItems);
            listAdapter.notifyDataSetChanged();
        }

        if (filteredItems.size() < 30) {
            endReached = true;

            if (footerView != null) {
                listView.removeFooterView(footerView);
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.enddata_footer, null, false);
            footerView.setClickable(false);

            // Set the label text
            TextView textView = (TextView) footerView.findViewById(R.id.tv_notification_endofdata);
            textView.setText(endOfDataText);

            listView.addFooterView(footerView);
        } else if (endReached == false) {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
            footerView.setClickable(false);

            // Set the label text
            TextView textView = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
            textView.setText(loadingText);

            listView.addFooterView(footerView);
        }
    }

    /**
     * Fetches the URL with a 30000 ms connect timeout and a 30000 ms socket timeout (3000 * 10).
     * It returns the response body, or "timeout" or "wronghost" when the request fails.
     */
    public String httpGet(String apiURL) {
        String result = "";

        try {
            HttpClient client;
            HttpGet request;
            HttpResponse response;
            HttpEntity entity;
            InputStream is;
            HttpParams httpParameters;

            request = new HttpGet(apiURL);
            httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000 * 10);
            HttpConnectionParams.setSoTimeout(httpParameters, 3000 * 10);
            client = new DefaultHttpClient(httpParameters);

            response = client.execute(request);
            entity = response.getEntity();
            is = entity.getContent();

            if (is != null) {
                result = readStream(is);
            }

            Log.d("http result", result);
        } catch (ConnectTimeoutException e) {
            Log.d("ConnectTimeoutException", e.getMessage());

            result = "timeout";
        } catch (ConnectException e) {
            Log.d("ConnectException", e.getMessage());

            result = "timeout";
        } catch (Exception e) {
            // An exception with no message is treated as a timeout; any other exception is
            // reported as "wronghost".
            if (e.getMessage() == null) {
                result = "timeout";
            } else {
                e.printStackTrace();
                result = "wronghost";
            }
        }

        return result;
    }

    // If user press back button
    public void onBack() {
        if (detailPage.getVisibility() == View.VISIBLE) {
            Log.d("on back", "vNotificationDetail");
            detailPage.setVisibility(View.GONE);
            listPage.setVisibility(View.VISIBLE);
            // Restores the tab that was active before the detail page was opened.
            tabType = previousTab;
            mainActivity.navIcon.setImageResource(R.drawable.ic_back);
            mainActivity.navButton.setVisibility(View.VISIBLE);
        } else if (listPage.getVisibility() == View.VISIBLE) {
            Log.d("on back", "vNotificationList");
            endReached = false;
            searchActive = false;

            // Clears and collapses the search box only when it holds text; searchActive is reset
            // either way.
            if (searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }

            tabType = 0;
            previousTab = 0;
            listPage.setVisibility(View.GONE);
            mainActivity.navIcon.setImageResource(R.drawable.ic_menu); // Set as menu
        } else {
            mainActivity.goBack();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy", "enter");
        super.onDestroy();

        // Cancel every AsyncTask that has been created
        if (detailLoadTask != null) {
            detailLoadTask.cancel(true);
        }
        if (listLoadTask != null) {
            Log.d("onDestroy", "enter async task");
            listLoadTask.cancel(true);
        }
        if (countLoadTask != null) {
            countLoadTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached rootView from its container so that the next onCreateView can return
        // it again without an "already has a parent" error.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }
}
