/*
 * Shows the app's settings screen: it inflates an Arabic or default layout, wires listeners to the
 * rows, switches, spinners and tab buttons, and fills them from two SharedPreferences stores. One
 * store holds the user's saved values as strings and the other holds translated label text.
 * onCreateView calls initialize once, which must run initViews, applyLabels and populateSettings
 * in that order, since each step reads fields the previous one set. Notification changes go
 * through an offscreen WebView that loads a bundled HTML page with a pipe-separated payload. Later
 * calls to onCreateView reuse the cached view.
 */
package com.wellenia.dianjiangtai.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.wellenia.dianjiangtai.MainActivity;
import com.wellenia.dianjiangtai.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SettingsFragment extends Fragment {
    /**
     * Store named "DianJiangTai". Values are kept as strings such as "true"/"false" or a spinner
     * index, and are read back by populateSettings and setNotification.
     */
    SharedPreferences prefs;
    /**
     * Store named "DianJiangTai_Language", keyed by label names such as "setting" or "jan"; each
     * lookup falls back to the bundled string resource when the key is absent.
     */
    private SharedPreferences languagePrefs;

    private int mode;
    /**
     * Language code read in initialize (default "en"); "ar" selects the mirrored layout, and
     * "chs"/"cht" add daySuffix in the date choices.
     */
    private String language;
    private String username;
    private String password;
    private String mobileId;
    private String notificationFlag;
    private String pushId;
    private String platform;
    Context context;

    private int currentPage = 1;
    public LinearLayout settingsPage = null;
    public LinearLayout helpPage, infoPage;
    private TextView settingsInfoLabel, timeFormatLabel, dateFormatLabel, soundLabel, workcodeLabel,
            notificationLabel, geoLabel, contactLabel, aboutLabel, appNameLabel, versionLabel, modelLabel,
            andVersionLabel, mobileIdLabel, appNameValue, versionValue, modelValue, andversionValue, mobileidValue;
    private View soundRow, workcodeRow, notificationRow, feedbackRow, websiteRow;
    public View signoutRow;
    private Spinner timeSpinner;
    Switch soundSwitch, workcodeSwitch, notificationSwitch;
    Button settingsButton, infoButton;
    private TextView infoText;
    private Spinner geoSpinner;
    private Spinner dateSpinner;
    public ViewGroup container;

    /**
     * Set to true by applyLabels only when language is "ar" and never reset here; populateSettings
     * uses it to pick the Arabic or Latin spinner adapter.
     */
    private boolean isArabic = false;
    private String appName;
    /**
     * Text appended after the day number in the date choices, used only for the "chs" and "cht"
     * languages.
     */
    private String daySuffix;

    /**
     * Localized month names loaded by applyLabels; toLocalizedMonth returns them, so they must be
     * loaded before populateSettings runs.
     */
    private String janText, febText, marText, aprText, mayText, junText, julText, augText, sepText, octText, novText,
            decText;
    String chooseAppText, chooseEmailText;
    private String askEveryTimeText, alwaysApproveText, twelveHourText, twentyFourHourText;

    /**
     * Built in code rather than taken from the layout, so it is never shown; it only runs the
     * bundled notification page and any script passed to runScript.
     */
    private WebView webView;

    SettingsJsInterface jsInterface;

    /**
     * Kept by onCreateView so initialize can inflate the layout later without taking parameters.
     */
    public LayoutInflater inflater;
    /**
     * Cached across onCreateView calls; a non-null value means the views are already built and
     * wired.
     */
    public View rootView;

    /**
     * Joins every line into one string with the line breaks removed; for example, "a\nb\n" becomes
     * "ab". The stream passed in is closed in the finally block even when a read fails.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String data = "";
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                data += line;
            }
        } finally {
            is.close();
        }
        return data;
    }

    /**
     * Builds the WebView and looks up each view in the inflated layout. Every listener gets this
     * fragment so it can call back into it, which means the layout must contain every id looked up
     * here.
     */
    private void initViews(View rootView) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The file-URL access settings only exist from Jelly Bean onward, so older devices keep
        // the defaults and rely on the plain file access set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        jsInterface = new SettingsJsInterface(this);
        // Page scripts reach the bridge object as the global JSInterface.
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        settingsPage = (LinearLayout) rootView.findViewById(R.id.v_setting_page);
        helpPage = (LinearLayout) rootView.findViewById(R.id.v_help_page);
        infoPage = (LinearLayout) rootView.findViewById(R.id.v_info_page);

        settingsInfoLabel = (TextView) rootView.findViewById(R.id.tv_setting_settingsinfo);
        timeFormatLabel = (TextView) rootView.findViewById(R.id.tv_setting_timeformat);
        dateFormatLabel = (TextView) rootView.findViewById(R.id.tv_setting_dateformat);

        soundLabel = (TextView) rootView.findViewById(R.id.tv_setting_sound);
        workcodeLabel = (TextView) rootView.findViewById(R.id.tv_setting_workcode);
        notificationLabel = (TextView) rootView.findViewById(R.id.tv_setting_notification);
        geoLabel = (TextView) rootView.findViewById(R.id.tv_setting_geo);
        contactLabel = (TextView) rootView.findViewById(R.id.tv_setting_contact);
        aboutLabel = (TextView) rootView.findViewById(R.id.tv_setting_about);


        appNameLabel = (TextView) rootView.findViewById(R.id.tv_setting_appname);
        versionLabel = (TextView) rootView.findViewById(R.id.tv_setting_version);
        modelLabel = (TextView) rootView.findViewById(R.id.tv_setting_model);
        andVersionLabel = (TextView) rootView.findViewById(R.id.tv_setting_andversion);
        mobileIdLabel = (TextView) rootView.findViewById(R.id.tv_setting_mobileid);

        appNameValue = (TextView) rootView.findViewById(R.id.val_setting_appname);
        versionValue = (TextView) rootView.findViewById(R.id.val_setting_version);
        modelValue = (TextView) rootView.findViewById(R.id.val_setting_model);
        andversionValue = (TextView) rootView.findViewById(R.id.val_setting_andversion);
        mobileidValue = (TextView) rootView.findViewById(R.id.val_setting_mobileid);

        // rows
        soundRow = rootView.findViewById(R.id.v_setting_sound);
        soundRow.setOnClickListener(new SoundRowClickListener(this));

        workcodeRow = rootView.findViewById(R.id.v_setting_workcode);
        workcodeRow.setOnClickListener(new WorkcodeRowClickListener(this));

        notificationRow = rootView.findViewById(R.id.v_setting_notification);
        notificationRow.setOnClickListener(new NotificationRowClickListener(this));

        feedbackRow = rootView.findViewById(R.id.v_setting_feedback);
        feedbackRow.setOnClickListener(new FeedbackRowClickListener(this));

        websiteRow = rootView.findViewById(R.id.v_setting_website);
        websiteRow.setOnClickListener(new WebsiteRowClickListener(this));

        timeSpinner = (Spinner) rootView.findViewById(R.id.spin_setting_time);
        timeSpinner.setOnItemSelectedListener(new TimeFormatSelectedListener(this));

        soundSwitch = (Switch) rootView.findViewById(R.id.switch_setting_sound);
        soundSwitch.setOnCheckedChangeListener(new SoundSwitchListener(this));

        workcodeSwitch = (Switch) rootView.findViewById(R.id.switch_setting_workcode);
        workcodeSwitch.setOnCheckedChangeListener(new WorkcodeSwitchListener(this));
        notificationSwitch = (Switch) rootView.findViewById(R.id.switch_setting_notification);
        notificationSwitch.setOnCheckedChangeListener(new NotificationSwitchListener(this));

        geoSpinner = (Spinner) rootView.findViewById(R.id.spin_setting_geo);
        geoSpinner.setOnItemSelectedListener(new GeoSelectedListener(this));

        dateSpinner = (Spinner) rootView.findViewById(R.id.spin_setting_date);
        dateSpinner.setOnItemSelectedListener(new DateFormatSelectedListener(this));

        settingsButton = (Button) rootView.findViewById(R.id.btn_setting_settings);
        settingsButton.setOnClickListener(new SettingsTabClickListener(this));

        infoButton = (Button) rootView.findViewById(R.id.btn_setting_info);
        infoButton.setOnClickListener(new InfoTabClickListener(this));

        infoText = (TextView) rootView.findViewById(R.id.tv_info);
        signoutRow = rootView.findViewById(R.id.v_setting_signout);
        signoutRow.setOnClickListener(new SignOutClickListener(this));
    }

    /**
     * Maps an English month name or a two-digit month number, ignoring case, to the localized
     * text; "MARCH" and "03" both give marText. Input such as "3" or "Mar" matches nothing and
     * returns an empty string. The result is only useful after applyLabels has loaded the month
     * texts.
     */
    private String toLocalizedMonth(String month) {

        String value = "";
        if (month.equalsIgnoreCase("January") || month.equalsIgnoreCase("01")) {
            value = janText;
        } else if (month.equalsIgnoreCase("February") || month.equalsIgnoreCase("02")) {
            value = febText;
        } else if (month.equalsIgnoreCase("March") || month.equalsIgnoreCase("03")) {
            value = marText;
        } else if (month.equalsIgnoreCase("April") || month.equalsIgnoreCase("04")) {
            value = aprText;
        } else if (month.equalsIgnoreCase("May") || month.equalsIgnoreCase("05")) {
            value = mayText;
        } else if (month.equalsIgnoreCase("June") || month.equalsIgnoreCase("06")) {
            value = junText;
        } else if (month.equalsIgnoreCase("July") || month.equalsIgnoreCase("07")) {
            value = julText;
        } else if (month.equalsIgnoreCase("August") || month.equalsIgnoreCase("08")) {
            value = augText;
        } else if (month.equalsIgnoreCase("September") || month.equalsIgnoreCase("09")) {
            value = sepText;
        } else if (month.equalsIgnoreCase("October") || month.equalsIgnoreCase("10")) {
            value = octText;
        } else if (month.equalsIgnoreCase("November") || month.equalsIgnoreCase("11")) {
            value = novText;
        } else if (month.equalsIgnoreCase("December") || month.equalsIgnoreCase("12")) {
            value = decText;
        }

        return value;
    }

    /**
     * Sets every visible label, switch caption and cached text from languagePrefs, using the
     * bundled resource when a key is missing. It needs the views from initViews and must finish
     * before populateSettings, which reads the month texts, daySuffix, the spinner texts and
     * isArabic set here.
     */
    private void applyLabels() {

        settingsButton.setText(languagePrefs.getString("setting", getResources().getString(R.string.btn_setting)));
        infoButton.setText(languagePrefs.getString("info", getResources().getString(R.string.btn_info)));

        chooseAppText = languagePrefs.getString("chooseapp", getResources().getString(R.string.chooseapp));
        chooseEmailText = languagePrefs.getString("chooseemail", getResources().getString(R.string.chooseemail));

        settingsInfoLabel.setText(languagePrefs.getString("settingsinfo", getResources().getString(R.string.settingsinfo)));
        timeFormatLabel.setText(languagePrefs.getString("timeformat", getResources().getString(R.string.timeformat)));
        dateFormatLabel.setText(languagePrefs.getString("dateformat", getResources().getString(R.string.dateformat)));

        soundLabel.setText(languagePrefs.getString("sound", getResources().getString(R.string.sound)));
        workcodeLabel.setText(languagePrefs.getString("workcode", getResources().getString(R.string.workcode)));
        notificationLabel.setText(languagePrefs.getString("notification", getResources().getString(R.string.notification)));
        geoLabel.setText(languagePrefs.getString("geolocation", getResources().getString(R.string.geolocation)));
        contactLabel.setText(languagePrefs.getString("contactus", getResources().getString(R.string.contactus)));
        aboutLabel.setText(languagePrefs.getString("about", getResources().getString(R.string.about)));


        appNameLabel.setText(languagePrefs.getString("appname", getResources().getString(R.string.appname)));
        versionLabel.setText(languagePrefs.getString("version", getResources().getString(R.string.version)));
        modelLabel.setText(languagePrefs.getString("devicemodal", getResources().getString(R.string.devicemodal)));
        andVersionLabel.setText(languagePrefs.getString("androidversion", getResources().getString(R.string.andversion)));
        mobileIdLabel.setText(languagePrefs.getString("mobileid", getResources().getString(R.string.mobileid)));

        // Each help topic is a bold heading plus a description followed by two line breaks. When a
        // key is missing, both heading and description fall back to the same home_text resource.
        Spanned text1 = Html.fromHtml("<b>" + languagePrefs.getString("settingsinfo_timeformat", getResources().getString(R.string.home_text)) + "</b><br>");
        Spanned text1Desc = Html.fromHtml(languagePrefs.getString("settingsinfo_timeformat_desc", getResources().getString(R.string.home_text)) + "<br><br>");
        Spanned text2 = Html.fromHtml("<b>" + languagePrefs.getString("settingsinfo_dateformat", getResources().getString(R.string.home_text)) + "</b><br>");
        Spanned text2Desc = Html.fromHtml(languagePrefs.getString("settingsinfo_dateformat_desc", getResources().getString(R.string.home_text)) + "<br><br>");
        Spanned text3 = Html.fromHtml("<b>" + languagePrefs.getString("settingsinfo_sound", getResources().getString(R.string.home_text)) + "</b><br>");
        Spanned text3Desc = Html.fromHtml(languagePrefs.getString("settingsinfo_sound_desc", getResources().getString(R.string.home_text)) + "<br><br>");
        Spanned text4 = Html.fromHtml("<b>" + languagePrefs.getString("settingsinfo_workcode", getResources().getString(R.string.home_text)) + "</b><br>");
        Spanned text4Desc = Html.fromHtml(languagePrefs.getString("settingsinfo_workcode_desc", getResources().getString(R.string.home_text)) + "<br><br>");
        Spanned text5 = Html.fromHtml("<b>" + languagePrefs.getString("settingsinfo_geolocation", getResources().getString(R.string.home_text)) + "</b><br>");
        Spanned text5Desc = Html.fromHtml(languagePrefs.getString("settingsinfo_geolocation_desc", getResources().getString(R.string.home_text)) + "<br><br>");
        Spanned text6 = Html.fromHtml("<b>" + languagePrefs.getString("settingsinfo_contactus", getResources().getString(R.string.home_text)) + "</b><br>");
        Spanned text6Desc = Html.fromHtml(languagePrefs.getString("settingsinfo_contactus_desc", getResources().getString(R.string.home_text)) + "<br><br>");
        Spanned text7 = Html.fromHtml("<b>" + languagePrefs.getString("settingsinfo_about", getResources().getString(R.string.home_text)) + "</b><br>");
        // The last description has no trailing breaks, so no empty lines follow the final topic.
        Spanned text7Desc = Html.fromHtml(languagePrefs.getString("settingsinfo_about_desc", getResources().getString(R.string.home_text)));


        // TextUtils.concat keeps the bold spans from each piece, which joining with plain string
        // concatenation would drop.
        CharSequence concat = TextUtils.concat(text1, text1Desc, text2, text2Desc, text3, text3Desc, text4, text4Desc, text5, text5Desc, text6, text6Desc, text7, text7Desc);
        infoText.setText(concat);
        // Lets the help text scroll inside its TextView.
        infoText.setMovementMethod(new ScrollingMovementMethod());

        janText = languagePrefs.getString("jan", getResources().getString(R.string.jan));
        febText = languagePrefs.getString("feb", getResources().getString(R.string.feb));
        marText = languagePrefs.getString("mar", getResources().getString(R.string.mar));
        aprText = languagePrefs.getString("apr", getResources().getString(R.string.apr));
        mayText = languagePrefs.getString("may", getResources().getString(R.string.may));
        junText = languagePrefs.getString("jun", getResources().getString(R.string.jun));
        julText = languagePrefs.getString("jul", getResources().getString(R.string.jul));
        augText = languagePrefs.getString("aug", getResources().getString(R.string.aug));
        sepText = languagePrefs.getString("sep", getResources().getString(R.string.sep));
        octText = languagePrefs.getString("oct", getResources().getString(R.string.oct));
        novText = languagePrefs.getString("nov", getResources().getString(R.string.nov));
        decText = languagePrefs.getString("dec", getResources().getString(R.string.dec));

        appName = languagePrefs.getString("djtname", getResources().getString(R.string.app_name));
        daySuffix = languagePrefs.getString("chday", getResources().getString(R.string.chday));

        askEveryTimeText = languagePrefs.getString("askeverytime", getResources().getString(R.string.askeverytime));
        alwaysApproveText = languagePrefs.getString("alwaysapprove", getResources().getString(R.string.alwaysapprove));

        twelveHourText = languagePrefs.getString("12hour", getResources().getString(R.string.twelvehour));
        twentyFourHourText = languagePrefs.getString("24hour", getResources().getString(R.string.twentyfourhour));

        soundSwitch.setTextOff(languagePrefs.getString("off", getResources().getString(R.string.off)));
        soundSwitch.setTextOn(languagePrefs.getString("on", getResources().getString(R.string.on)));
        workcodeSwitch.setTextOff(languagePrefs.getString("off", getResources().getString(R.string.off)));
        workcodeSwitch.setTextOn(languagePrefs.getString("on", getResources().getString(R.string.on)));
        notificationSwitch.setTextOff(languagePrefs.getString("off", getResources().getString(R.string.off)));
        notificationSwitch.setTextOn(languagePrefs.getString("on", getResources().getString(R.string.on)));

        // Only "ar" turns on the Arabic adapters; the check ignores case.
        if (language.equalsIgnoreCase("ar")) {
            isArabic = true;
        }
    }

    // Fills the spinners, switches and device info from the stored settings.
    private void populateSettings() {
        // The date choices show today's date, and only the order of day, month and year differs
        // between them. The month comes from the US-locale full month name passed through
        // toLocalizedMonth.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setTime(calendar.getTimeInMillis());
        String day = String.valueOf(DateFormat.format("dd", calendar));
        String month = toLocalizedMonth(String.valueOf(new SimpleDateFormat("MMMM", Locale.US).format(date)));
        String year = String.valueOf(DateFormat.format("yyyy", calendar));
        String[] date_text = new String[3];
        // For the 7th of March in year Y, the choices read "March 07, Y", "07 March, Y" and "Y
        // March, 07", with daySuffix after "07" for Chinese. The saved "date" value is the index
        // of the chosen layout.
        if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {
            date_text[0] = month + " " + day + daySuffix + ", " + year;
            date_text[1] = day + daySuffix + " " + month + ", " + year;
            date_text[2] = year + " " + month + ", " + day + daySuffix;
        } else {
            date_text[0] = month + " " + day + ", " + year;
            date_text[1] = day + " " + month + ", " + year;
            date_text[2] = year + " " + month + ", " + day;
        }

        if (isArabic) {
            SpinnerAdapters.ArabicSpinnerAdapter dateAdapter = new SpinnerAdapters.ArabicSpinnerAdapter(context, date_text);
            dateSpinner.setAdapter(dateAdapter);
        } else {
            SpinnerAdapters.LatinSpinnerAdapter dateAdapter = new SpinnerAdapters.LatinSpinnerAdapter(context, date_text);
            dateSpinner.setAdapter(dateAdapter);
        }
        // The stored "date" value must be the text of an integer from 0 to 2; any other text makes
        // parseInt throw.
        dateSpinner.setSelection(Integer.parseInt(prefs.getString("date", "0")));

        String[] location_text = {alwaysApproveText, askEveryTimeText};
        if (isArabic) {
            SpinnerAdapters.ArabicSpinnerAdapter geoAdapter = new SpinnerAdapters.ArabicSpinnerAdapter(context, location_text);
            geoSpinner.setAdapter(geoAdapter);
        } else {
            SpinnerAdapters.LatinSpinnerAdapter geoAdapter = new SpinnerAdapters.LatinSpinnerAdapter(context, location_text);
            geoSpinner.setAdapter(geoAdapter);
        }
        // Only "false", ignoring case, selects index 0, which is the always-approve text. A
        // missing key also gives "false", so index 0 is the default.
        if (prefs.getString("location", "false").equalsIgnoreCase("false")) {
            geoSpinner.setSelection(0);
        } else {
            geoSpinner.setSelection(1);
        }

        String[] time_text = {twelveHourText, twentyFourHourText};
        if (isArabic) {
            SpinnerAdapters.ArabicSpinnerAdapter timeAdapter = new SpinnerAdapters.ArabicSpinnerAdapter(context, time_text);
            timeSpinner.setAdapter(timeAdapter);
        } else {
            SpinnerAdapters.LatinSpinnerAdapter timeAdapter = new SpinnerAdapters.LatinSpinnerAdapter(context, time_text);
            timeSpinner.setAdapter(timeAdapter);
        }
        // The same rule as location: "false" or a missing key shows the 12-hour choice at index 0,
        // and any other value shows 24-hour.
        if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
            timeSpinner.setSelection(0);
        } else {
            timeSpinner.setSelection(1);
        }

        // The switches default to on: only a stored "false" turns one off, so a missing or unknown
        // value leaves it checked.
        if (prefs.getString("sound", "true").equalsIgnoreCase("false")) {
            soundSwitch.setChecked(false);
        } else {
            soundSwitch.setChecked(true);
        }

        if (prefs.getString("workcode", "true").equalsIgnoreCase("false")) {
            workcodeSwitch.setChecked(false);
        } else {
            workcodeSwitch.setChecked(true);
        }

        if (prefs.getString("notification", "true").equalsIgnoreCase("false")) {
            notificationSwitch.setChecked(false);
        } else {
            notificationSwitch.setChecked(true);
        }

        // If the package cannot be found, the version stays empty and the label shows just "v".
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        String appName_text, version_text, model_text, andVersion_text, mobileId_text;
        // In the Arabic layout the colon goes after the value and the app name is a fixed literal.
        // Other languages put ": " before the value and use appName from languagePrefs. The mobile
        // id shows "-" when none is stored.
        if (language.equalsIgnoreCase("ar")) {
            // Right-aligns the date spinner for the right-to-left layout.
            dateSpinner.setGravity(Gravity.RIGHT);
            appName_text = "Dian Jiang Tai :";
            version_text = "v" + version + " :";
            model_text = Build.MODEL + " :";
            andVersion_text = Build.VERSION.RELEASE + " :";
            mobileId_text = prefs.getString("mobileid", "-") + " :";
        } else {
            appName_text = ": " + appName;
            version_text = ": v" + version;
            model_text = ": " + Build.MODEL;
            andVersion_text = ": " + Build.VERSION.RELEASE;
            mobileId_text = ": " + prefs.getString("mobileid", "-");
        }

        appNameValue.setText(appName_text);
        versionValue.setText(version_text);
        modelValue.setText(model_text);
        andversionValue.setText(andVersion_text);
        mobileidValue.setText(mobileId_text);
    }


    // Builds the pipe-separated notification payload and loads the local page with a client carrying it.
    final void setNotification(String setting) {
        // The stored credentials are sent whichever server is chosen.
        username = prefs.getString("username", "");
        // The credentials and mobile id default to empty strings, which then appear as empty
        // fields in the payload.
        password = prefs.getString("password", "");
        mobileId = prefs.getString("mobileid", "");

        // In the on branch the flag is "1" and the push id and platform are added. Otherwise the
        // flag is "0" and the payload has only four fields.
        if (setting == "on") {
            notificationFlag = "1";
            pushId = prefs.getString("pushid", "");
            platform = "Android";
        } else {
            notificationFlag = "0";
        }

        if (setting == "on") {
            // With username u, password p, mobile id m and push id k, this yields
            // "u|p|m|1|k|Android". The fields are joined with no escaping, so a "|" inside any
            // value shifts the fields that follow.
            String data = username + "|" + password + "|" + mobileId + "|" + notificationFlag + "|" + pushId + "|" + platform;
            // The log line replaces the password with *** and keeps the rest of the payload.
            Log.d("setNotification", username + "|***|" + mobileId + "|" + notificationFlag + "|" + pushId + "|" + platform);
            webView.setWebChromeClient(new WebChromeClient());
            // The page client carries the payload and gets the page's load events. It is set
            // before loadUrl below so the page started by that call reaches it.
            webView.setWebViewClient(new NotificationOnPageClient(this, data));
        } else {
            String data = username + "|" + password + "|" + mobileId + "|" + notificationFlag;
            Log.d("setNotification", username + "|***|" + mobileId + "|" + notificationFlag);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new NotificationOffPageClient(this, data));
        }
        // KitKat and later load a separate page with the #notification-launch fragment; older
        // versions load enc.html with no fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        } else {
            webView.loadUrl("file:///android_asset/www/enc.html");
        }
    }

    /**
     * From KitKat, evaluateJavascript runs the script and passes its result to JsResultCallback.
     * Older versions run it through a javascript: URL, which returns no result.
     */
    final void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new JsResultCallback(this));
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Does a blocking HTTP GET and returns the response body as one string with line breaks
     * removed. Both the connect timeout and the socket read timeout are 20000 ms, so a stalled
     * call can block for about 20 seconds in each phase. Failures are not thrown: connect
     * timeouts, refused connections and exceptions with no message give "timeout", and other
     * exceptions give "wronghost". A response with no content stream gives an empty string.
     */
    public String fetchUrl(String url) {
        String response = "";
        try {
            HttpGet httpGet = new HttpGet(url);

            BasicHttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 20000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 20000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            InputStream in = httpClient.execute(httpGet).
                    getEntity().getContent();

            if (in != null) {
                response = readStream(in);
            }
        } catch (ConnectTimeoutException e) {
            Log.d("ConnectTimeoutException", e.getMessage());
            response = "timeout";
        } catch (ConnectException e) {
            Log.d("ConnectException", e.getMessage());
            response = "timeout";
        } catch (Exception e) {
            // An exception with no message is also reported as "timeout"; only exceptions that
            // carry a message are printed and reported as "wronghost".
            if (e.getMessage() == null) {
                response = "timeout";
            } else {
                e.printStackTrace();
                response = "wronghost";
            }
        }
        return response;
    }


    public void initialize() {
        // The application context is kept so the preferences and views stay tied to the app rather
        // than to one activity instance.
        context = getActivity().getApplicationContext();
        ((MainActivity) getActivity()).setCurrentFragment("settings", getTag());
        Log.d("fragment tag", "setting - " + getTag());

        // The preferences must be opened before inflating, because the stored language picks which
        // layout to inflate.
        languagePrefs = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
        // Reads "mode" with a default of 0 and "language" with a default of "en".
        mode = prefs.getInt("mode", 0);
        language = prefs.getString("language","en");

        if(language.equalsIgnoreCase("ar")){
            rootView = inflater.inflate(R.layout.fragment_setting_ar, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        }

        // This order is required: initViews binds the views, applyLabels fills the texts and
        // isArabic that populateSettings then uses.
        initViews(rootView);
        applyLabels();
        populateSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call saves the inflater and container and builds everything. Later calls reuse
        // the cached view, first detaching it from its old parent, since Android will not add a
        // view that already has a parent.
        if (rootView == null) {
            this.inflater = inflater;
            this.container = container;
            initialize();
        } else {
            onDestroyView();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the cached view from its parent so the next onCreateView can return it again. It
        // relies on rootView already being set, which onCreateView ensures before any later call
        // reaches here.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }
}
