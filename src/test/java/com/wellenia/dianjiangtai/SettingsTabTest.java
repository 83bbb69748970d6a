/*
 * Robolectric tests exercise the Home and Settings tabs of the main pager screen, started in mode
 * 1 as after sign-in. open writes alice's preferences, including a fixed clock of 14:07:09 on 5
 * March 2024, and loads the English texts from the lang-en.csv asset into the language
 * preferences. It then starts the activity, selects a tab and keeps the settings fragment's root
 * view in page. Helpers click views and run the main looper. toggles checks that a switch and its
 * row each flip a stored "true" or "false" string and the matching icon, and chooser unwraps the
 * intent inside a started chooser.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The Home and Settings tabs inside the main screen, started as after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest extends ServerTestSupport {
    /**
     * Index of the Settings tab, which is also its pager page.
     */
    private static final int SETTINGS = 6;
    private MainPagerActivity activity;
    /**
     * Root view of the settings fragment, found by activity.settingTag in open. Every click, icon
     * and text lookup reads from it.
     */
    private View page;

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainPagerActivity.class, intent).setup().get();
        // Runs the work posted during startup so that tabs and fragments exist before a test
        // touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Alice's prefs as LoginActivity stores them, the English texts as loadLanguageStrings loads them, mode 1. */
    private void open(int tab) throws Exception {
        // The clock tests expect these cYear to cSecond values to appear as 14:07 or 02:07 on
        // Tuesday, 5 March 2024.
        prefs.edit().putString("userid", "1001").putString("fullname", "Alice Tan").putString("rightaccess", "0")
                .putString("username", "alice").putString("password", "alice123").putString("mobileid", "1234567")
                .putString("language", "en").putString("companyuserid", "C1-1001").putString("cYear", "2024")
                .putString("cMonth", "3").putString("cDay", "5").putString("cHour", "14").putString("cMinute", "7")
                .putString("cSecond", "9").putString("timezone", "8.00").putString("servertimezone", "8")
                .putString("payCycle", "1").putString("weekOn", "0").putString("payStart", "1").putInt("mode", 1).commit();
        SharedPreferences.Editor lang = context.getSharedPreferences("DianJiangTai_Language", 0).edit();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("lang-en.csv"), "UTF-8"))) {
            // Skips the asset's first line, which is not a key-value pair.
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) {
                // Splits on the literal "|||", escaped because split takes a regex. For example,
                // "key|||Text" gives key and Text. Every line after the first must contain the
                // separator, or pair[1] throws.
                String[] pair = line.split("\\|\\|\\|");
                lang.putString(pair[0], pair[1]);
            }
        }
        lang.commit();
        start(new Intent(context, MainPagerActivity.class).putExtra("mode", 1));
        select(tab);
        // The fragment is found by tag after the tab is selected, so its view has been created.
        page = activity.getSupportFragmentManager().findFragmentByTag(activity.settingTag).getView();
    }

    /** Lets the other tabs' loads end within the test, so none of their threads posts into the next one. */
    private void select(int tab) {
        activity.getActionBar().getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The back key as the system delivers it. */
    private void back() {
        // A back press is sent as a key-down followed by a key-up, as the system delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        // The shadow records which drawable resource the image was inflated from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowApplication started() {
        // The application shadow records activities started from any context in the app, including
        // the login screen and the settings fragment.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private String lang(String key) {
        // Returns null when the language file has no such key.
        return context.getSharedPreferences("DianJiangTai_Language", 0).getString(key, null);
    }

    private ClockInActivity clockIn() {
        return (ClockInActivity) activity.getSupportFragmentManager().findFragmentByTag(activity.clockInTag);
    }

    private String clockText(int id) {
        return ((TextView) clockIn().getView().findViewById(id)).getText().toString();
    }

    /** Clicks the switch, then its row: each stores the choice the clock-in tab reads and swaps the icon. */
    private void toggles(int switchId, int rowId, int iconId, String key, boolean initially, int onIcon, int offIcon) {
        // For example, with initially false: the switch stores "true" and shows onIcon, then the
        // row stores "false" and shows offIcon again. The values are read through the clock-in
        // fragment's own prefs.
        assertEquals(initially ? onIcon : offIcon, icon(iconId));
        click(switchId);
        assertEquals(String.valueOf(!initially), clockIn().prefs.getString(key, null));
        assertEquals(initially ? offIcon : onIcon, icon(iconId));
        click(rowId);
        assertEquals(String.valueOf(initially), clockIn().prefs.getString(key, null));
        assertEquals(initially ? onIcon : offIcon, icon(iconId));
    }

    private Intent chooser(String title) {
        // Consumes the started intent, then checks the chooser's title before unwrapping the
        // target intent.
        Intent next = started().getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        assertEquals(title, next.getStringExtra(Intent.EXTRA_TITLE));
        return next.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void homeShowsTextOfSignedInLanguage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_username)).setText("alice");
        ((TextView) login.findViewById(R.id.et_login_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> started().peekNextStartedActivity() != null);
        start(started().getNextStartedActivity());
        select(0);
        String home = ((TextView) activity.findViewById(R.id.tv_home)).getText().toString();
        assertTrue(home, home.startsWith("Welcome.\n\nClock-in: record your time.\nAttendance:"));
    }

    @Test
    public void tabsAndSwipingChangePages() throws Exception {
        open(2);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Dragging right by 70% of the page width moves back one page, from 2 to 1. The action bar
        // selection and pageIndex must follow the pager.
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
        assertEquals(1, activity.pageIndex);
        select(SETTINGS);
        assertEquals(SETTINGS, pager.getCurrentItem());
        assertEquals(SETTINGS, activity.pageIndex);
    }

    @Test
    public void backOnSettingsFirstClosesInfoThenMainScreen() throws Exception {
        open(SETTINGS);
        click(R.id.btn_setting_info);
        back();
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_setting_page).getVisibility());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeFormatSwitchAndRowRedrawClock() throws Exception {
        open(SETTINGS);
        // The format starts as 12-hour, and toggles leaves it there.
        toggles(R.id.switch_setting_time, R.id.v_setting_timeformat, R.id.img_setting_time, "time", false,
                R.drawable.ic_24, R.drawable.ic_12);
        click(R.id.switch_setting_time);
        // Advancing the looper by a second lets the clock's periodic redraw run with the new
        // format.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clockText(R.id.tv_clockin_time), clockText(R.id.tv_clockin_time).startsWith("14:07:"));
        assertEquals(View.INVISIBLE, clockIn().getView().findViewById(R.id.tv_clockin_ampm).getVisibility());
        click(R.id.v_setting_timeformat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fixed hour 14 shows as 02 in 12-hour form, with the AM/PM label visible again.
        assertTrue(clockText(R.id.tv_clockin_time), clockText(R.id.tv_clockin_time).startsWith("02:07:"));
        assertEquals(View.VISIBLE, clockIn().getView().findViewById(R.id.tv_clockin_ampm).getVisibility());
    }

    @Test
    public void soundSwitchAndRowSetNextClockInSound() throws Exception {
        open(SETTINGS);
        toggles(R.id.switch_setting_sound, R.id.v_setting_sound, R.id.img_setting_sound, "sound", true,
                R.drawable.ic_sound, R.drawable.ic_soundx);
    }

    @Test
    public void workCodeSwitchAndRowSetNextClockInPrompt() throws Exception {
        open(SETTINGS);
        toggles(R.id.switch_setting_workcode, R.id.v_setting_workcode, R.id.img_setting_workcode, "workcode", true,
                R.drawable.ic_able, R.drawable.ic_disable);
    }

    @Test
    public void geolocationSwitchAndRowSetApproval() throws Exception {
        open(SETTINGS);
        toggles(R.id.switch_setting_geo, R.id.v_setting_geo, R.id.img_setting_geo, "location", false,
                R.drawable.ic_everytime, R.drawable.ic_once);
    }

    @Test
    public void dateSpinnerOffersTodayInThreeOrdersAndRedrawsClock() throws Exception {
        open(SETTINGS);
        Spinner spinner = (Spinner) page.findViewById(R.id.spin_setting_date);
        Date today = new Date();
        // The spinner offers today's date in three orders, each formatted in US English.
        String[] expected = {new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(today),
                new SimpleDateFormat("dd MMMM, yyyy", Locale.US).format(today),
                new SimpleDateFormat("yyyy MMMM, dd", Locale.US).format(today)};
        String[] offered = new String[spinner.getCount()];
        for (int i = 0; i < offered.length; i++) {
            offered[i] = String.valueOf(spinner.getItemAtPosition(i));
        }
        assertArrayEquals(expected, offered);
        // Selecting position 2 stores "2" under "date". The clock then shows the fixed date in
        // year-month-day order after the weekday.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("date", null));
        assertEquals("Tuesday, 2024 March, 05", clockText(R.id.tv_clockin_date));
    }

    @Test
    public void infoPanelOpensAndCloses() throws Exception {
        open(SETTINGS);
        click(R.id.btn_setting_info);
        assertEquals(View.GONE, page.findViewById(R.id.v_setting_page).getVisibility());
        // The stored text holds a literal backslash-n, which the panel shows as a line break.
        assertEquals(lang("settingsinfo").replace("\\n", "\n"), ((TextView) page.findViewById(R.id.tv_info)).getText().toString());
        click(R.id.btn_setting_back);
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_setting_page).getVisibility());
    }

    @Test
    public void aboutShowsVersionModelAndroidVersionAndMobileId() throws Exception {
        open(SETTINGS);
        // Every About value is shown after ": ". The app name comes from the loaded language texts
        // and the mobile id from the preferences.
        assertEquals(": " + lang("djtname"), ((TextView) page.findViewById(R.id.val_setting_appname)).getText().toString());
        assertEquals(": v1.0", ((TextView) page.findViewById(R.id.val_setting_version)).getText().toString());
        assertEquals(": " + Build.MODEL, ((TextView) page.findViewById(R.id.val_setting_model)).getText().toString());
        assertEquals(": " + Build.VERSION.RELEASE, ((TextView) page.findViewById(R.id.val_setting_andversion)).getText().toString());
        assertEquals(": 1234567", ((TextView) page.findViewById(R.id.val_setting_mobileid)).getText().toString());
    }

    @Test
    public void serverConnectionRowOpensConnectionScreen() throws Exception {
        open(SETTINGS);
        click(R.id.v_setting_serverconn);
        Intent next = started().getNextStartedActivity();
        // The row starts the connection screen directly, so the component names that class.
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void feedbackRowOpensEmailChooser() throws Exception {
        open(SETTINGS);
        click(R.id.v_setting_feedback);
        // The chooser's title is the "chooseemail" text. Inside it is a SEND intent of type
        // message/rfc822 with a single recipient.
        Intent email = chooser(lang("chooseemail"));
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"support@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void websiteRowOpensBrowserChooser() throws Exception {
        open(SETTINGS);
        click(R.id.v_setting_website);
        // The website row wraps a VIEW intent for the company site in a chooser titled with the
        // "chooseapp" text.
        Intent view = chooser(lang("chooseapp"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.company.example"), view.getData());
    }

    @Test
    public void helpCopiesManualAndOpensPdfViewerChooser() throws Exception {
        open(SETTINGS);
        click(R.id.btn_setting_help);
        Intent view = chooser(lang("chooseapp"));
        File copy = new File(context.getFilesDir(), "DJTMobile.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(copy), view.getData());
        assertEquals("application/pdf", view.getType());
        // The buffer is sized to the copy. readFully fails if the asset is shorter, read returning
        // -1 proves it is not longer, and the non-zero length rules out two empty files matching.
        byte[] asset = new byte[(int) copy.length()];
        DataInputStream in = new DataInputStream(context.getAssets().open("DJTMobile.pdf"));
        in.readFully(asset);
        assertEquals(-1, in.read());
        assertTrue(asset.length > 0);
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
    }
}
