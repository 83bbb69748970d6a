/*
 * Shows the user's notifications in a fragment with three views: a grid of six notification types
 * with an unread badge, a list page, and a detail page. Rows are cached in a local SQLite
 * "notification" table. saveNotifications stores JSON rows, loadFromDatabase reads them into
 * notifications, and prepareList or filterNotifications copies the matching ones into
 * filteredNotifications for the list. Server requests go through a hidden WebView that loads a
 * local HTML page, with a web client built from a pipe-joined string of credentials and paging
 * values. The listener, client and task classes all receive this fragment and drive it through its
 * package-private fields and methods. onCreateView must run first, because it sets context and
 * rootView before setupFragment loads strings, then views, then data.
 */
package com.wellenia.dianjiangtai;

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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import adapter.NotificationListAdapter;
import adapter.NotificationMenuAdapter;
import com.wellenia.dianjiangtai.object.PageSelectionCallback;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.NotificationItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Fragment implements PageSelectionCallback {

    /**
     * Holds NotificationItem objects as a raw list, so every read casts. loadFromDatabase rebuilds
     * it from the table, sorted newest first.
     */
    private ArrayList notifications; //whole notification list, from server and database
    /**
     * The subset the list page shows. It is replaced rather than cleared, so the adapter must be
     * given the new list each time.
     */
    ArrayList<NotificationItem> filteredNotifications;
    private NotificationListAdapter listAdapter;
    private NotificationMenuAdapter gridAdapter;
    SharedPreferences prefs;
    private SharedPreferences languagePrefs;
    private WebView webView; //WebView is used to load the encrypt server address
    /**
     * Reassigned by several methods. Only markNotificationRead closes it after use.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private BadgeView badgeView; //badge of total number, to display on the notification tab

    /**
     * Registered with the WebView under the name "JSInterface" in initData.
     */
    NotificationJsBridge jsInterface;

    Context context;

    /**
     * Set in initData from the "time" preference before loadFromDatabase uses it to format every
     * row.
     */
    private String dateFormatPattern;
    /**
     * When empty, loadNextPage falls back to the "currentserverdatetime" preference.
     */
    private String latestDateTime = ""; //Lastest datetime in notification list, used to load older notifications

    /**
     * Every row inserted, updated, cleared or queried is keyed by this value.
     */
    private String userId;

    private String username;
    private String password;
    private String cloudServer;
    private String serverIp;
    private String serverPort;
    private String serverType;
    String serverService;
    String serverAddress;
    SearchView searchView;
    RelativeLayout connectingView;
    SwipeRefreshLayout gridRefresh, listRefresh;
    LinearLayout listPage, detailPage;
    public View rootView;
    GridView gridView;
    private TextView subjectView, datetimeView, messageView;
    TextView subjectContentView, datetimeContentView, messageContentView;
    private TextView connectingTextView;
    ListView listView;
    View footerView;
    private ImageView menuButton;
    Button listBackButton;
    private Button detailBackButton;

    /**
     * 0 means all types. Other values are matched against each item's type text.
     */
    int selectedType = 0; //menu filter key, default is 0
    /**
     * Sent as the last field of the paging request and set back to 0 by resetNotifications.
     */
    int pageOffset = 0; //the offset, number of row, for querying
    /**
     * handleBack copies this back into selectedType when leaving the detail page.
     */
    int previousType = -1;

    /**
     * Set to true when a filtered list has fewer than 30 entries. Cleared by resetNotifications
     * and handleBack.
     */
    boolean endOfData = false;
    /**
     * Set to true in loadNextPage. While it stays true, further calls to loadNextPage send
     * nothing.
     */
    boolean loadingList = false; // true if it is loading the data
    /**
     * When true, refreshBadge sets text size 12 and badge position 3.
     */
    boolean smallBadge = true;

    boolean searching = false; // true if it is searching
    boolean refreshing = false;

    //Language content implementation
    private String subjectLabel, datetimeLabel, messageLabel;
    private String announcementLabel, configurationLabel, changeRequestLabel, libraryLabel;
    private String attendanceLabel, holidayEventLabel;
    private String backLabel;

    private String searchHint;
    String loadingText, endOfDataText;
    String errorLabel, timeoutTitle, loginAgainMessage;
    String cantFindHostError, cantConnectError;
    String messageTimeout, okLabel, tryAgainLabel, noLabel;
    /**
     * filterNotifications sets this to "-1" before asking for the link of all notifications.
     */
    String lastMessageId;

    /**
     * Filled in initData in the same order as tabIcons, so index i pairs a title with an icon.
     */
    private String[] tabTitles = new String[6];
    private int[] tabIcons = {
            R.drawable.ic_annoucement,
            R.drawable.ic_attendance_notification,
            R.drawable.ic_configuration_disable,
            R.drawable.ic_changerequest_disable,
            R.drawable.ic_holidayevent_disable,
            R.drawable.ic_library_disable};

    int pendingRequest;

    /**
     * All three tasks are cancelled in onDestroy when they exist.
     */
    public NotificationLoadTask listLoadTask;
    public NotificationCountTask countLoadTask;
    public NotificationFilterTask syncTask;

    /**
     * Joins every line with no separator, so "a\nb" becomes "ab". The stream is closed once
     * reading ends, and an IOException propagates to the caller.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader bfReader = new BufferedReader(new InputStreamReader(is));
        String temp = "";
        String result = "";
        while ((temp = bfReader.readLine()) != null) {
            result += temp;
        }
        is.close();

        return result;
    }

    /**
     * Mode 0 clears both the announcement and attendance counters, 1 clears only announcements,
     * and 2 clears only attendance. Any other mode changes nothing but still redraws the badge.
     * Each put is committed on its own.
     */
    void selectMenuItem(int mode) {
        //[status]
        //0 = all read
        //1 = notification all read
        //2 = attendance all read
        if (mode == 0) {
            prefs.edit().putString("announcementCounter", "0").commit();
            prefs.edit().putString("attendanceCounter", "0").commit();
        } else if (mode == 1) {
            prefs.edit().putString("announcementCounter", "0").commit();
        } else if (mode == 2) {
            prefs.edit().putString("attendanceCounter", "0").commit();
        }

        refreshBadge();
    }

    /**
     * Needs an action bar whose tab at index 1 has a custom view, because the badge is attached
     * there. It also needs loadStrings to have run, since the hint, back and label texts are read
     * here.
     */
    private void initViews(View v) {
        View customView = getActivity().getActionBar().getTabAt(1).getCustomView();
        badgeView = new BadgeView(getActivity(), customView);

        menuButton = (ImageView) v.findViewById(R.id.img_content_menu);
        menuButton.setOnClickListener(new NotificationMenuClickListener(this));

        searchView = (SearchView) rootView.findViewById(R.id.sv_notification);
        searchView.setOnCloseListener(new NotificationSearchCloseListener(this));
        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new NotificationSearchQueryListener(this));

        connectingView = (RelativeLayout) rootView.findViewById(R.id.v_connecting);
        connectingTextView = (TextView) rootView.findViewById(R.id.tv_notification_connecting);
        connectingTextView.setText(loadingText);
        // The overlay stays hidden until loadNextPage shows it.
        connectingView.setVisibility(View.GONE);

        gridRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.gv_notification_refresh);
        gridRefresh.setOnRefreshListener(new NotificationSwipeRefreshListener(this));

        gridView = (GridView) rootView.findViewById(R.id.gv_notification);
        gridView.setOnItemClickListener(new NotificationFilterItemClickListener(this));

        listPage = (LinearLayout) rootView.findViewById(R.id.v_notificationlist_page);

        // The list's refresh layout and list view are looked up inside listPage, not the whole
        // root.
        listRefresh = (SwipeRefreshLayout) listPage.findViewById(R.id.v_notification_list);
        listRefresh.setOnRefreshListener(new NotificationMenuRefreshListener(this));

        listView = (ListView) listPage.findViewById(R.id.lv_notificationList);
        listView.setOnItemClickListener(new NotificationItemClickListener(this));
        listView.setOnScrollListener(new NotificationScrollListener(this));

        listBackButton = (Button) listPage.findViewById(R.id.btn_notificationlist_back);
        listBackButton.setOnClickListener(new NotificationResetClickListener(this));
        listBackButton.setText(backLabel);

        detailPage = (LinearLayout) rootView.findViewById(R.id.v_notificationdetail_page);

        subjectView = (TextView) detailPage.findViewById(R.id.tv_subject);
        subjectContentView = (TextView) detailPage.findViewById(R.id.tv_subject_content);

        datetimeView = (TextView) detailPage.findViewById(R.id.tv_date_time);
        datetimeContentView = (TextView) detailPage.findViewById(R.id.tv_datetime_content);

        messageView = (TextView) detailPage.findViewById(R.id.tv_message);
        messageContentView = (TextView) detailPage.findViewById(R.id.tv_message_content);

        subjectView.setText(subjectLabel);
        datetimeView.setText(datetimeLabel);
        messageView.setText(messageLabel);

        detailBackButton = (Button) detailPage.findViewById(R.id.btn_notificationdetail_back);
        detailBackButton.setOnClickListener(new NotificationCancelListener(this));
        detailBackButton.setText(backLabel);
    }

    //Switch to another notification type and restart paging from the beginning
    void resetNotifications(int type) {
        endOfData = false;
        this.selectedType = type;
        pageOffset = 0;
        latestDateTime = "";

        database = dbHelper.getWritableDatabase();
        dbHelper.clearNotifications(database, userId, type);

        // Removing the old footer first keeps the list from showing two footers.
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore_footer, null, false);
        footerView.setClickable(false);
        TextView footerMsg = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
        footerMsg.setText(loadingText);
        // The footer is added before setAdapter binds the new adapter.
        listView.addFooterView(footerView);

        // For type 0 the full list is replaced with an empty one. Otherwise only the filtered list
        // is, and notifications keeps its items.
        if (this.selectedType == 0) {
            notifications = new ArrayList();
            listAdapter = new NotificationListAdapter(context, notifications);
            listView.setAdapter(listAdapter);
        } else {
            filteredNotifications = new ArrayList();
            listAdapter = new NotificationListAdapter(context, filteredNotifications);
            listView.setAdapter(listAdapter);
        }
    }

    //Mark a notification as read in the local database
    void markNotificationRead(String messageId) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pushstatus", "1");
        database.update("notification", values, "userid = ? AND messageid = ?",
                new String[]{String.valueOf(userId), String.valueOf(messageId)});
        database.close();
        // Only the database row changes here. The list is asked to redraw.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the four-field request "username|password|type|messageId" and logs only the last two
     * fields. Each call installs a new WebViewClient, so the client of the latest request handles
     * the next page load. KitKat and later load the enc_kitkat page with the
     * "#notification-launch" fragment, and older versions load enc.html.
     */
    final void loadNotificationLink(String messageId) {
        String urlLink = username + "|" + password + "|" + String.valueOf(selectedType) + "|" + messageId;
        Log.d("notificationWeb link", String.valueOf(selectedType) + "|" + messageId);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new FilterEncryptionWebClient(this, urlLink));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        } else {
            webView.loadUrl("file:///android_asset/www/enc.html");
        }
    }

    /**
     * Registers this fragment's tag under "notification" with the host activity. Strings must come
     * before views and views before data, because each step reads fields the previous one sets.
     */
    private void setupFragment() {
        ((MainPagerActivity) getActivity()).setFragmentTag("notification", getTag());

        loadStrings();
        initViews(rootView); //initialise views
        initData(); //initialise data
    }

    /**
     * On KitKat and later the script's result goes to NotificationJsonCallback. On older versions
     * a "javascript:" URL runs it, which returns no value to Java.
     */
    final void evaluateScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new NotificationJsonCallback(this));
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Each text is read from the language preferences, falling back to the bundled resource when
     * the key is absent.
     */
    private void loadStrings() {
        languagePrefs = context.getApplicationContext().getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);

        announcementLabel = languagePrefs.getString("announcement", getResources().getString(R.string.announcement));
        attendanceLabel = languagePrefs.getString("attendance", getResources().getString(R.string.title_activity_attendance));
        configurationLabel = languagePrefs.getString("systemconfiguration", getResources().getString(R.string.configuration));
        changeRequestLabel = languagePrefs.getString("changerequest", getResources().getString(R.string.changerequest));
        holidayEventLabel = languagePrefs.getString("holidayevent", getResources().getString(R.string.holidaynevent));
        libraryLabel = languagePrefs.getString("mylibrary", getResources().getString(R.string.mylibrary));

        searchHint = languagePrefs.getString("search", getResources().getString(R.string.search));
        subjectLabel = languagePrefs.getString("subject", getResources().getString(R.string.subject));
        datetimeLabel = languagePrefs.getString("datetime", getResources().getString(R.string.datetime));
        messageLabel = languagePrefs.getString("message", getResources().getString(R.string.message));

        errorLabel = languagePrefs.getString("error", getResources().getString(R.string.error));
        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        loginAgainMessage = languagePrefs.getString("loginagain", getResources().getString(R.string.loginagain));
        cantFindHostError = languagePrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
        cantConnectError = languagePrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
        messageTimeout = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

        loadingText = languagePrefs.getString("loading", getResources().getString(R.string.loading));
        endOfDataText = languagePrefs.getString("endofdata", getResources().getString(R.string.endofdata));
        // Wraps the end text in dashes, so "X" is shown as "-- X --".
        endOfDataText = "-- " + endOfDataText + " --";

        okLabel = languagePrefs.getString("ok", getResources().getString(R.string.btn_ok));
        tryAgainLabel = languagePrefs.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
        noLabel = languagePrefs.getString("no", getResources().getString(R.string.btn_no));
        backLabel = languagePrefs.getString("back", getResources().getString(R.string.action_back));
    }

    //Insert into db, adding the value into valuepairs
    final boolean saveNotifications(String notificationsJSON) {
        boolean endOfData = false;

        try {
            JSONArray notificationsArray = new JSONArray(notificationsJSON);

            // The database is left open after the inserts.
            database = dbHelper.getWritableDatabase();
            for (int a = 0; a < notificationsArray.length(); a++) {
                JSONObject temp = notificationsArray.getJSONObject(a);

                ContentValues values = new ContentValues();
                values.put("userid", userId);
                values.put("messageid", temp.getString("message_id"));
                values.put("pushtype", temp.getString("message_group"));
                values.put("pushsubject", temp.getString("subject"));
                values.put("pushmessage", temp.getString("message"));
                values.put("pushdatetime", temp.getString("create_datetime"));

                String viewDatetime = temp.getString("view_datetime");
                // A JSON null is read as the text "null" and matched without regard to case. Such
                // a row gets status "0", and any other value gets "1".
                String pushStatus = (viewDatetime == null || viewDatetime.equalsIgnoreCase("null") ? "0" : "1");
                values.put("pushstatus", pushStatus);

                database.insert("notification", null, values);

            }

            // A page of fewer than 30 rows means no more data. For example, 12 rows returns true
            // and 30 rows returns false.
            if (notificationsArray.length() < 30) {
                endOfData = true;
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
        }

        return endOfData;
    }

    /**
     * Creates the tables, the WebView with JavaScript and file access for the local pages, and
     * reads the credentials and server settings. It then resets all six unread counters, loads the
     * cache, and binds the grid and list adapters.
     */
    private void initData() {
        notifications = new ArrayList();
        filteredNotifications = new ArrayList();

        tabTitles[0] = announcementLabel;
        tabTitles[1] = attendanceLabel;
        tabTitles[2] = configurationLabel;
        tabTitles[3] = changeRequestLabel;
        tabTitles[4] = holidayEventLabel;
        tabTitles[5] = libraryLabel;

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        dbHelper.createTables(database);

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        jsInterface = new NotificationJsBridge(this);
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        prefs = context.getSharedPreferences(
                "DianJiangTai", Context.MODE_PRIVATE);

        userId = prefs.getString("companyuserid", "");

        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        serverType = prefs.getString("server", "0");
        cloudServer = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
        serverService = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
        serverIp = prefs.getString("ip", getResources().getString(R.string.serverservice));
        serverPort = prefs.getString("port", getResources().getString(R.string.serverservice));

        serverAddress = (serverType.equalsIgnoreCase("0") ? cloudServer : serverIp + ":" + serverPort);

        // Every time the view is created, the notification flag is cleared and each counter is set
        // back to "0".
        prefs.edit().putBoolean("isnotification", false).commit();
        prefs.edit().putString("announcementCounter", "0").commit();
        prefs.edit().putString("attendanceCounter", "0").commit();
        prefs.edit().putString("configurationCounter", "0").commit();
        prefs.edit().putString("requestCounter", "0").commit();
        prefs.edit().putString("myLibraryCounter", "0").commit();
        prefs.edit().putString("holidayNeventCounter", "0").commit();

        // A "time" value of "false" (or a missing key) gives a 12-hour clock with AM/PM. Anything
        // else gives 24-hour time.
        if (prefs.getString("time", "false").equalsIgnoreCase("false"))
            dateFormatPattern = "yyyy/MM/dd hh:mm aa";
        else
            dateFormatPattern = "yyyy/MM/dd HH:mm";

        //Load notification data from DB, if available
        loadFromDatabase();

        gridAdapter = new NotificationMenuAdapter(context, tabTitles, tabIcons);
        // Passes -1 here, whereas refreshBadge passes selectedType.
        gridAdapter.setSelectedPosition(-1);
        gridView.setAdapter(gridAdapter);

        //the list view
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore_footer, null, false);
        footerView.setClickable(false);
        TextView footerMsg = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
        footerMsg.setText(loadingText);

        listView.addFooterView(footerView);

        // The first list adapter is bound to the full list, not a filtered one.
        listAdapter = new NotificationListAdapter(context, notifications);
        listView.setAdapter(listAdapter);
    }

    /**
     * Rebuilds the filtered list from scratch with a new adapter. The list page becomes visible
     * when the keyword is non-empty.
     */
    final void filterNotifications(String keyword) {
        boolean included;

        filteredNotifications = new ArrayList();

        NotificationItem tempNotification;
        if (!keyword.isEmpty() || listPage.getVisibility() == View.VISIBLE) {
            listPage.setVisibility(View.VISIBLE);
        }

        for (int a = 0; a < notifications.size(); a++) {
            included = false;
            tempNotification = (NotificationItem) notifications.get(a);
            // The type is parsed as an integer, so a non-numeric type throws
            // NumberFormatException.
            int filterType = Integer.parseInt(tempNotification.type);

            included = (selectedType == 0 || filterType == selectedType);

            if (included && !searching) {
                filteredNotifications.add(tempNotification);
            } else if (included && searching) {
                // Subject and message match without regard to case in the default locale, while
                // the datetime match is case-sensitive. The keyword is not trimmed here, unlike in
                // prepareList. For example, "Meet" matches the subject "team meeting".
                included = (tempNotification.subject.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault())) ||
                        tempNotification.message.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault())) ||
                        tempNotification.dateTime.contains(keyword));

                if (included) {
                    filteredNotifications.add(tempNotification);
                }
            }
        }

        listAdapter = new NotificationListAdapter(context, filteredNotifications);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        // Fewer than 30 matches marks the end of data and swaps in the end-of-data footer.
        if (filteredNotifications.size() < 30) {
            endOfData = true;

            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
            footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.enddata_footer, null, false);
            footerView.setClickable(false);
            TextView footerMsg = (TextView) footerView.findViewById(R.id.tv_notification_endofdata);
            footerMsg.setText(endOfDataText);
            listView.addFooterView(footerView);
        }

        // Only the all-types view sends the "-1" link request after filtering.
        if (selectedType == 0) {
            lastMessageId = "-1";
            loadNotificationLink(lastMessageId);
        }
    }

    /**
     * Sends a two-field "username|password" string through CountEncryptionWebClient. onCreateView
     * calls it each time the view is created.
     */
    final void loadNotificationCount() {
        //load from server
        String urlLink = username + "|" + password;
        Log.d("notification count link", username);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CountEncryptionWebClient(this, urlLink));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        } else {
            webView.loadUrl("file:///android_asset/www/enc.html");
        }
    }

    /**
     * Switching pager pages does nothing in this fragment.
     */
    @Override
    public void onPageSelected() {
    }

    @Override
    public void onPageDeselected() {
    }

    //Load notification from server
    final void loadNextPage() {
        if (!loadingList) {
            loadingList = true;

            connectingView.setVisibility(View.VISIBLE);

            listView.setEnabled(false);
            listBackButton.setEnabled(false);

            if (latestDateTime.isEmpty()) {
                // Stays empty when the preference is absent, and is then sent as an empty field.
                latestDateTime = prefs.getString("currentserverdatetime", "");
            }
            Log.d("latest date time", latestDateTime);

            String urlLink = username + "|" + password + "|" + String.valueOf(selectedType) + "|" + latestDateTime + "|" + String.valueOf(pageOffset);
            Log.d("notification link", String.valueOf(selectedType) + "|" + latestDateTime + "|" + String.valueOf(pageOffset));

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new EncryptionWebClient(this, urlLink));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
            } else {
                webView.loadUrl("file:///android_asset/www/enc.html");
            }
        }
    }

    /**
     * Rebuilds notifications from every cached row of this user and formats each time for display.
     */
    final void loadFromDatabase() {
        // The timezone preference is in hours and is turned into minutes with the fraction
        // truncated. For example, "8.00" gives 480, "5.50" gives 330 and "-3.5" gives -210.
        int timezoneInt = (int) (Double.parseDouble(prefs.getString("timezone", "0.00")) * 60);
        notifications = new ArrayList();

        SQLiteDatabase readDatabase = dbHelper.getWritableDatabase();

        // The order compares the stored text. For fixed-width "yyyy-MM-dd HH:mm" values, that
        // order is chronological.
        Cursor cursor = readDatabase.rawQuery("SELECT * FROM notification WHERE userid = ? ORDER BY pushdatetime DESC",
                new String[]{String.valueOf(userId)});
        cursor.moveToFirst();


        while (!cursor.isAfterLast()) {
            NotificationItem notification = new NotificationItem();
            notification.userId = cursor.getString(cursor.getColumnIndex("userid"));
            notification.messageId = cursor.getString(cursor.getColumnIndex("messageid"));
            notification.type = cursor.getString(cursor.getColumnIndex("pushtype"));
            notification.subject = cursor.getString(cursor.getColumnIndex("pushsubject"));
            notification.message = cursor.getString(cursor.getColumnIndex("pushmessage"));

            String pushdatetime = cursor.getString(cursor.getColumnIndex("pushdatetime"));

            try {
                // Stored times are parsed as "yyyy-MM-dd HH:mm". Both formatters use the default
                // locale.
                SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                java.util.Date date = sdfNew.parse(pushdatetime);
                SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatPattern);

                // Formatting and then reparsing with the display pattern keeps only the minutes it
                // shows.
                Date temp = dateFormatter.parse(dateFormatter.format(date));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(temp);
                // Shifts the time by the timezone offset. For example, a row at 14:05 with "8.00"
                // becomes 22:05, shown as "10:05 PM" on the 12-hour clock.
                calendar.add(Calendar.MINUTE, timezoneInt);

                notification.dateTime = String.valueOf(dateFormatter.format(calendar.getTime()));
                notification.status = cursor.getString(cursor.getColumnIndex("pushstatus"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            notifications.add(notification);

            cursor.moveToNext();
        }

        cursor.close();
        readDatabase.close();
    }

    /**
     * Builds a new grid adapter that highlights selectedType, then sums the six counter
     * preferences for the badge.
     */
    final void refreshBadge() {
        gridAdapter = new NotificationMenuAdapter(context, tabTitles, tabIcons);
        gridAdapter.setSelectedPosition(selectedType);
        gridView.setAdapter(gridAdapter);

        // Each counter must be numeric text, or parseInt throws.
        int newCount = Integer.parseInt(prefs.getString("announcementCounter", "0"))
                + Integer.parseInt(prefs.getString("attendanceCounter", "0"))
                + Integer.parseInt(prefs.getString("configurationCounter", "0"))
                + Integer.parseInt(prefs.getString("requestCounter", "0"))
                + Integer.parseInt(prefs.getString("myLibraryCounter", "0"))
                + Integer.parseInt(prefs.getString("holidayNeventCounter", "0"));

        // The sum is capped for display. For example, 60 + 45 = 105 shows "99+", and 7 shows "7".
        if (newCount > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText(String.valueOf(newCount));
        }

        if (smallBadge) {
            badgeView.setTextSize(12);
            badgeView.setBadgePosition(3);
        }

        badgeView.a();
        if (newCount == 0) {
            badgeView.b();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context must be set before setupFragment, because loadStrings and initData use it.
        context = getActivity();

        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        setupFragment();

        // prefs only exists after initData, which setupFragment has just run.
        Log.e("loadNotification", "init abc = " + prefs.getString("pushid", ""));
        loadNotificationCount();

        return rootView;
    }

    //Builds the filtered list in the listview from all notifications (notifications)
    final void prepareList() {
        Log.d("prepare list", "enter");
        filteredNotifications = new ArrayList();

        // Re-enables the list that loadNextPage disabled.
        listView.setEnabled(true);

        NotificationItem tempNotification;

        for (int a = 0; a < notifications.size(); a++) {
            boolean included = false;
            tempNotification = (NotificationItem) notifications.get(a);

            // The type is compared as text, so no parse happens here.
            included = (selectedType == 0 || tempNotification.type.equalsIgnoreCase(String.valueOf(selectedType)));

            if (included) {
                if (searching) {
                    //Search content
                    String searchKeyword = searchView.getQuery().toString();
                    // Trims leading and trailing whitespace, so "  memo " is searched as "memo".
                    searchKeyword = searchKeyword.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                    included = (tempNotification.message.toLowerCase(Locale.getDefault()).contains(searchKeyword.toLowerCase(Locale.getDefault())) ||
                            tempNotification.subject.toLowerCase(Locale.getDefault()).contains(searchKeyword.toLowerCase(Locale.getDefault())) ||
                            tempNotification.dateTime.contains(searchKeyword));
                }

                if (included) {
                    filteredNotifications.add(tempNotification);
                }
            }
        }

        if (listView.getAdapter() == null) {
            listAdapter = new NotificationListAdapter(context, filteredNotifications);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.setItems(filteredNotifications);
            listAdapter.notifyDataSetChanged();
        }

        //set the footer text
        if (filteredNotifications.size() < 30) {
            endOfData = true;

            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
            footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.enddata_footer, null, false);
            footerView.setClickable(false);
            TextView footerMsg = (TextView) footerView.findViewById(R.id.tv_notification_endofdata);
            footerMsg.setText(endOfDataText);
            listView.addFooterView(footerView);
        } else if (!endOfData) {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }

            footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore_footer, null, false);
            footerView.setClickable(false);
            TextView footerMsg = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
            footerMsg.setText(loadingText);
            listView.addFooterView(footerView);
        }
    }

    //Fetch the given address; returns the response body, "timeout" or "wronghost"
    public String fetchUrl(String address) {
        // Stays empty when the response has no content stream.
        String result = "";

        try {
            // This call blocks on the network, so it must run off the main thread, since Android
            // rejects network I/O there.
            HttpGet req = new HttpGet(address);
            BasicHttpParams param = new BasicHttpParams();
            // The same 30000 ms limit applies to both connecting and waiting for data.
            int timeoutSocket = 30000;
            HttpConnectionParams.setConnectionTimeout(param, timeoutSocket);
            HttpConnectionParams.setSoTimeout(param, timeoutSocket);
            HttpClient client = new DefaultHttpClient(param);

            InputStream in = client.execute(req).getEntity().getContent();

            if (in != null) {
                result = readStream(in);
            }

            Log.d("http result", result);

        } catch (ConnectTimeoutException e) {
            Log.d("ConnectTimeoutException", e.getMessage());
            result = "timeout";
        } catch (ConnectException e) {
            Log.d("ConnectException", e.getMessage());
            result = "timeout";
        } catch (SocketTimeoutException e) {
            // No answer within the read timeout
            result = "timeout";
        } catch (Exception ex) {
            // Any other exception without a message counts as a timeout. One with a message is
            // printed and reported as "wronghost".
            if (ex.getMessage() == null) {
                result = "timeout";
            } else {
                ex.printStackTrace();
                result = "wronghost";
            }
        }

        return result;
    }

    /**
     * Each press moves back one level: from detail to list, from list to grid, and from grid out
     * of the activity.
     */
    public void handleBack() {
        if (detailPage.getVisibility() == View.VISIBLE) {
            Log.d("on back", "vNotificationDetail");

            detailPage.setVisibility(View.GONE);
            listPage.setVisibility(View.VISIBLE);
            // Restores the type that was active on the list page.
            selectedType = previousType;
        } else if (listPage.getVisibility() == View.VISIBLE) {
            Log.d("on back", "vNotificationList");

            endOfData = false;
            searching = false;

            // The search box is cleared and iconified only when it holds text. The searching flag
            // is cleared either way.
            if (searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }

            // Returning to the grid resets both the current and the previous type to all types.
            selectedType = 0;
            previousType = 0;

            listPage.setVisibility(View.GONE);
        } else {
            ((MainPagerActivity) getActivity()).finish();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy", "enter");
        super.onDestroy();
        // Every task that exists is cancelled, so none reports to the destroyed fragment.
        if (countLoadTask != null) {
            countLoadTask.cancel(true);
        }
        if (listLoadTask != null) {
            Log.d("onDestroy", "enter async task");
            listLoadTask.cancel(true);
        }
        if (syncTask != null) {
            syncTask.cancel(true);
        }
    }
}
