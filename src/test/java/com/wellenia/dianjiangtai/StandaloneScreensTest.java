/*
 * Robolectric tests that start the offline, history, location, info and staff-detail screens
 * directly with an intent, as the system would. signIn() writes the preferences the login screen
 * leaves, gps() switches the shadow GPS provider and can give it a fix, and history() writes
 * clock-in rows through DatabaseHelper before a screen starts. Each test then clicks views,
 * answers the latest dialog and checks visible panels, started intents or the stored rows.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import com.wellenia.dianjiangtai.object.ClockInRecord;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.DeviceGeocoder;

/** The screens nothing in the app starts, each started as the system would start it. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest extends ServerTestSupport {

    /** What LoginActivity stores when alice signs in (it leaves "difference" empty), plus the given settings. */
    private void signIn(String... settings) {
        // The editor is kept open so the extra settings can be added before the single commit.
        android.content.SharedPreferences.Editor edit = prefs.edit().putString("userid", "1001")
                .putString("fullname", "Alice Tan").putString("username", "alice").putString("password", "alice123")
                .putString("mobileid", "1234567").putString("language", "en").putString("timezone", "8.00")
                .putString("servertimezone", "8").putString("difference", "").putString("sound", "false");
        // The settings are key, value pairs; an odd count throws on the missing value. For
        // example, signIn("timezone", "2.00") overwrites the default 8.00 because the later put
        // wins.
        for (int i = 0; i < settings.length; i += 2) {
            edit.putString(settings[i], settings[i + 1]);
        }
        edit.commit();
    }

    /** Turns the GPS on or off; when on, the device has a fix at 22.54 N 113.93 E. */
    private void gps(boolean on) {
        LocationManager locations = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        if (on) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(22.54);
            fix.setLongitude(113.93);
            // The fix is stamped with the current time so it reads as a recent fix.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
        }
    }

    /** A clock-in of alice in her history, as the clock-in tab stores it. */
    private void history(String timestamp, String address) {
        // The timestamp is pipe-separated year, month, day, hour, minute, second, as in
        // 2024|03|05|14|07|09. Each call opens its own helper on the test context.
        DatabaseHelper helper = new DatabaseHelper(context);
        ClockInRecord record = new ClockInRecord();
        record.setUserId("1001");
        record.setFullName("Alice Tan");
        record.setTimestamp(timestamp);
        record.setAddress(address);
        helper.insertHistory(helper.getWritableDatabase(), record);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the lifecycle through create, start and resume, so the screen is showing
        // when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private OfflineActivity startOffline() {
        return start(OfflineActivity.class, new Intent(context, OfflineActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void answer(int button) {
        // Answers whichever dialog is latest, so callers must first wait for the right one.
        latestDialog().getButton(button).performClick();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.list_history)).getAdapter().getCount();
    }

    @Test
    public void offlineClockShowsDeviceTimeShiftedByTheTimeZoneWhenNoDifferenceIsStored() {
        signIn("timezone", "2.00");
        // The expected times bracket the start: device time plus 2 hours, from the 2.00 timezone,
        // because an empty difference leaves only the zone shift.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.HOUR_OF_DAY, 2);
        Locale device = Locale.getDefault();
        // The default locale is restored in finally, so a failed start cannot leak CHINA into
        // later tests.
        Locale.setDefault(Locale.CHINA); // the day and month names still come from the app's texts
        OfflineActivity activity;
        try {
            activity = startOffline();
        } finally {
            Locale.setDefault(device);
        }
        Calendar after = Calendar.getInstance();
        after.add(Calendar.HOUR_OF_DAY, 2);

        assertEquals(DateFormat.format("EEEE, MMMM dd, yyyy", after).toString(), text(activity, R.id.tv_offline_date));
        // Only hh:mm is compared. It may equal either bracket if the minute rolled over during
        // startup, e.g. 09:59 before and 10:00 after.
        String shown = text(activity, R.id.tv_offline_time).substring(0, 5);
        assertTrue(shown, shown.equals(DateFormat.format("hh:mm", before).toString())
                || shown.equals(DateFormat.format("hh:mm", after).toString()));
    }

    @Test
    public void offlineScreenAsksToTurnOnGpsAndTakesTheFixOnReturn() {
        signIn();
        gps(false);
        OfflineActivity activity = startOffline();
        // With GPS off, the screen first asks to turn it on.
        assertEquals(context.getString(R.string.switchgps), awaitDialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The positive answer opens the system location settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        gps(true);
        // GPS is turned on before the result comes back, so the screen can read the fix on its
        // return.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(22.54, activity.gpsLocation.latitude, 0);
        assertEquals(113.93, activity.gpsLocation.longitude, 0);
    }

    @Test
    public void offlineClockInIsStoredForTheClockInTabsUpload() throws Exception {
        signIn();
        gps(true);
        OfflineActivity activity = startOffline();
        click(activity, R.id.btn_offline_punch);
        String message = awaitDialog();
        assertTrue(message, message.startsWith("The clock-in of 1001 (Alice Tan) at ") && message.endsWith("saved offline."));

        // Exactly one record is queued, and it holds the clock-in request URL for the clock-in tab
        // to upload later.
        String[] queued = activity.dbHelper.getOfflineRecords(activity.database);
        assertEquals(1, queued.length);
        assertTrue(queued[0], queued[0].contains("/MobileWelleNia/checkInOut.aspx?link="));
    }

    @Test
    public void offlineHistoryPanelListsSearchesAndDeletes() {
        signIn();
        gps(true);
        history("2024|03|05|14|07|09", "1 Main Street");
        history("2024|07|01|09|00|00", "Nanshan Road");
        OfflineActivity activity = startOffline();
        click(activity, R.id.btn_offline_history);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_history_page).getVisibility());
        assertEquals(2, rows(activity));

        ((SearchView) activity.findViewById(R.id.sv_history)).setQuery("Nanshan", true);
        assertEquals(1, rows(activity));

        click(activity, R.id.btn_history_delete);
        assertEquals(context.getString(R.string.deletehistory_msg), awaitDialog());
        // The confirm is answered, then the Success notice, after which the history panel closes.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Success", awaitDialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.findViewById(R.id.v_history_page).getVisibility() == View.GONE);
        click(activity, R.id.btn_offline_history);
        // Reopening the panel shows no rows, so the delete removed both records.
        assertEquals(0, rows(activity));
    }

    @Test
    public void offlineUserGuidePanelOpensAndCloses() {
        signIn();
        gps(true);
        context.getSharedPreferences("DianJiangTai_Language", 0).edit()
                .putString("offline_userguide", "No internet connection.\\nYour clock-in is saved.").commit();
        OfflineActivity activity = startOffline();
        click(activity, R.id.btn_offline_help);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_info_page).getVisibility());
        assertEquals("No internet connection.\nYour clock-in is saved.", text(activity, R.id.tv_info));

        // The back button of the info panel returns to the offline page.
        click(activity, R.id.btn_setting_back);
        assertEquals(View.GONE, activity.findViewById(R.id.v_info_page).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_offline_page).getVisibility());
    }

    @Test
    public void offlineBackClosesThePanelThenTheScreen() {
        signIn();
        gps(true);
        OfflineActivity activity = startOffline();
        click(activity, R.id.btn_offline_history);
        // The first back closes the open panel only; the second finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.v_history_page).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyListsTheUsersClockInsAndSearchTurnsAMonthNameIntoItsCode() {
        signIn();
        history("2024|03|05|14|07|09", "1 Main Street");
        history("2024|07|01|09|00|00", "Nanshan Road");
        HistoryActivity activity = start(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        assertEquals("Hi, Alice Tan (ID: 1001)", text(activity, R.id.tv_history_user));
        assertEquals(2, rows(activity));
        ((SearchView) activity.findViewById(R.id.sv_history)).setQuery("July", true);
        ListView list = (ListView) activity.findViewById(R.id.list_history);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2024|07|01|09|00|00", ((ClockInRecord) list.getAdapter().getItem(0)).getDateTime());
    }

    @Test
    public void historyDeleteAsksThenDeletesAndCloses() {
        signIn();
        history("2024|03|05|14|07|09", "1 Main Street");
        HistoryActivity activity = start(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        shadowOf(activity).clickMenuItem(R.id.history_action_delete);
        assertEquals(context.getString(R.string.deletehistory_msg), awaitDialog());
        // The menu delete asks first; answering no leaves the history alone.
        answer(DialogInterface.BUTTON_NEGATIVE);

        click(activity, R.id.btn_history_delete);
        waitFor(() -> latestDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Success", awaitDialog());
        answer(DialogInterface.BUTTON_POSITIVE);
        // After Success the screen finishes, and the user's rows are gone from the database.
        waitFor(activity::isFinishing);
        assertEquals(0, activity.dbHelper.getHistory(activity.database, "1001").size());
    }

    @Test
    public void historyClosesFromTheButtonAndTheMenu() {
        signIn();
        HistoryActivity activity = start(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        click(activity, R.id.btn_history_back);
        assertTrue(activity.isFinishing());
        activity = start(HistoryActivity.class, new Intent(context, HistoryActivity.class));
        // The done menu item closes the screen just as the back button does.
        shadowOf(activity).clickMenuItem(R.id.history_action_done);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationLooksUpTheAddressOfTheFix() {
        gps(true);
        // A failing address lookup for the fix ends in the restart advice dialog.
        DeviceGeocoder.setFailing(true);
        start(LocationActivity.class, new Intent(context, LocationActivity.class));
        assertEquals("Please restart your device and then try again.", awaitDialog());
    }

    @Test
    public void locationOpensWhenNoAddressIsKnownAndDoneClosesIt() {
        gps(true);
        LocationActivity activity = start(LocationActivity.class, new Intent(context, LocationActivity.class));
        // The screen opens without a known address, and done still closes it.
        shadowOf(activity).clickMenuItem(R.id.location_action_done);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoShowsTheOfflineGuideOrTheSettingsInfoAndDoneClosesIt() {
        context.getSharedPreferences("DianJiangTai_Language", 0).edit()
                .putString("offline_userguide", "Offline.\\nSaved later.").putString("settingsinfo", "Time format.").commit();
        // isOffline picks which stored text to show: the offline guide when true, the settings
        // info when false.
        InfoActivity guide = start(InfoActivity.class, new Intent(context, InfoActivity.class).putExtra("isOffline", true));
        assertEquals("Offline.\nSaved later.", text(guide, R.id.tv_info));
        shadowOf(guide).clickMenuItem(R.id.info_action_done);
        assertTrue(guide.isFinishing());

        InfoActivity info = start(InfoActivity.class, new Intent(context, InfoActivity.class).putExtra("isOffline", false));
        assertEquals("Time format.", text(info, R.id.tv_info));
    }

    @Test
    public void staffDetailShowsThePersonAndOffersCallMessageAndEmail() {
        // The fields are positional: id, full name, branch, department, section, phone, email,
        // address, and two empty fields.
        String[] staff = { "1002", "Bob Lim", "HQ", "IT", "South", "0198765432", "bob@example.com", "2 Side Road", "", "" };
        StaffDetailActivity activity = start(StaffDetailActivity.class,
                new Intent(context, StaffDetailActivity.class).putExtra("staff", staff));
        assertEquals("Bob Lim", text(activity, R.id.val_staffdetail_fullname));
        assertEquals("IT", text(activity, R.id.val_staffdetail_department));
        assertEquals("2 Side Road", text(activity, R.id.val_staffdetail_address));
        // The photo view still gets a drawable.
        assertNotNull(((ImageView) activity.findViewById(R.id.img_staffdetail_photo)).getDrawable());

        click(activity, R.id.img_staffdetail_phone);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0198765432", call.getDataString());

        click(activity, R.id.img_staffdetail_message);
        Intent sms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0198765432", sms.getDataString());

        click(activity, R.id.img_staffdetail_email);
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "bob@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Done finishes the screen.
        click(activity, R.id.btn_staffdetail_done);
        assertTrue(activity.isFinishing());
    }
}
