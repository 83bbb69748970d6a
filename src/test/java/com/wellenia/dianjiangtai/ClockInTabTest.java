/*
 * Robolectric tests of the clock-in tab, a ClockInActivity fragment inside MainPagerActivity, run
 * against the test server inherited from ServerTestSupport. open writes the preferences a sign-in
 * would leave, including a fixed server time. It also registers the beep with the media shadow,
 * switches the location providers on or off, selects the clock-in tab and keeps the fragment and a
 * DatabaseHelper for checks. The position helper feeds a network location together with a matching
 * geocoder address. The tab uses it for its map marker, and it also prompts the upload of
 * clock-ins kept on the device. The tests cover the clock face, location prompts, work codes,
 * success feedback, offline keeping and resending, the history page and the back key.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.DeviceGeocoder;

@RunWith(RobolectricTestRunner.class)
public class ClockInTabTest extends ServerTestSupport {
    private MainPagerActivity activity;
    /**
     * Found by the activity's clockInTag; the tests read its views and public fields directly.
     */
    private ClockInActivity tab;
    /**
     * Kept so that positions are fed to the same manager whose providers open enabled or disabled.
     */
    private LocationManager locations;
    private DatabaseHelper database;

    /** Signs in as alice (the prefs LoginActivity stores, plus the given settings) and opens the clock-in tab. */
    private void open(boolean locationOn, String... settings) {
        // cYear to cSecond give a server time of 2024-03-05 14:07:09, which the clock face shows
        // as 02:07:09 P.M.
        SharedPreferences.Editor edit = prefs.edit().putString("userid", "1001").putString("fullname", "Alice Tan")
                .putString("rightaccess", "0").putString("username", "alice").putString("password", "alice123")
                .putString("mobileid", "1234567").putString("language", "en").putString("companyuserid", "C1-1001")
                .putString("cYear", "2024").putString("cMonth", "3").putString("cDay", "5").putString("cHour", "14")
                .putString("cMinute", "7").putString("cSecond", "9").putString("timezone", "8.00")
                .putString("servertimezone", "8").putString("payCycle", "1").putString("weekOn", "0")
                .putString("payStart", "1").putInt("mode", 1);
        // Extra settings come as key and value pairs applied after the defaults, so they override
        // them; an odd count throws on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            edit.putString(settings[i], settings[i + 1]);
        }
        edit.commit();
        // The beep as the system would play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(300, 0));
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location and both providers follow the flag, so false makes the tab ask for location to
        // be turned on.
        shadowOf(locations).setLocationEnabled(locationOn);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        activity = Robolectric.buildActivity(MainPagerActivity.class,
                new Intent(context, MainPagerActivity.class).putExtra("mode", 1)).setup().get();
        // Index 2 is the clock-in tab; idling lets the page switch and fragment creation finish
        // before the fragment is looked up.
        activity.getActionBar().getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        tab = (ClockInActivity) activity.getSupportFragmentManager().findFragmentByTag(activity.clockInTag);
        // Opened on the same context, so it sees the kept records and history the tab writes.
        database = new DatabaseHelper(context);
    }

    /** Gives the device a position (with this address) as the system would. */
    private void fix(String street) {
        // Registers this street at the same coordinates as the location below, so the tab can find
        // an address for the position.
        DeviceGeocoder.addPlace(street, "Guangdong", "Shenzhen", "Nanshan", 22.54, 113.93);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(113.93);
        // Stamped with the current time, as a fresh position would be.
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    private String text(int id) {
        return ((TextView) tab.rootView.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        tab.rootView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest clock-in the server stored. */
    private JSONObject lastRecord() throws Exception {
        JSONArray records = server.data.getJSONArray("records");
        // Records are appended, so the last entry is the newest.
        return records.getJSONObject(records.length() - 1);
    }

    private int kept() {
        // Counts clock-ins kept on the device because they could not be sent.
        return database.getOfflineRecords(database.getWritableDatabase()).length;
    }

    @Test
    public void clockTicksFromServerTimeIn12HourForm() throws Exception {
        open(true);
        // 14:07:09 shows in 12-hour form, with P.M. in its own field and 5 March 2024 as a
        // Tuesday.
        assertEquals("02:07:09", text(R.id.tv_clockin_time));
        assertEquals("P.M.", text(R.id.tv_clockin_ampm));
        assertEquals("Tuesday, March 05, 2024", text(R.id.tv_clockin_date));
        // A real second plus looper time: the clock runs on from the stored server time, so the
        // seconds pass 09 but stay in the 10 to 59 range of the same minute.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.tv_clockin_time), text(R.id.tv_clockin_time).matches("02:07:[1-5]\\d"));
    }

    @Test
    public void offlineScreenShowsTheServerTimeOfTheClockInTabInADaylightSavingZone() {
        TimeZone device = TimeZone.getDefault();
        TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
        // Picks a zone that is in daylight saving now, Berlin in its summer and otherwise Sydney,
        // which observes it in the opposite season.
        TimeZone.setDefault(zone.inDaylightTime(new Date()) ? zone : TimeZone.getTimeZone("Australia/Sydney"));
        try {
            open(true);
            OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();
            String time = ((TextView) offline.findViewById(R.id.tv_offline_time)).getText().toString();
            // Hours and minutes only, since the seconds may tick between the two reads.
            assertEquals(text(R.id.tv_clockin_time).substring(0, 5), time.substring(0, 5));
            assertEquals(DateFormat.format("EEEE, MMMM dd, yyyy", Calendar.getInstance()).toString(),
                    ((TextView) offline.findViewById(R.id.tv_offline_date)).getText().toString());
        } finally {
            // Restores the JVM default so later tests do not run in the changed zone.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void positionShowsWithAddressMarker() {
        open(true, "language", "chs");
        fix("1 Main Street");
        // Waits until the tab has taken the position as its current one.
        waitFor(() -> tab.currentLatLng != null);
        click(R.id.btn_clockin_location);
        AMap map = ((MapView) tab.rootView.findViewById(R.id.map_clockin)).getMap();
        // The marker only appears once the address is known.
        waitFor(() -> !map.getMapScreenMarkers().isEmpty());
        Marker marker = map.getMapScreenMarkers().get(0);
        // The snippet joins the nearby label and the geocoded street.
        assertEquals(tab.getString(R.string.nearby) + "1 Main Street", marker.getSnippet());
        assertEquals(22.54, marker.getPosition().latitude, 1e-6);
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        open(false);
        assertEquals(tab.getString(R.string.switchgps), awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        // Yes starts the system location settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void decliningLocationClocksInWithoutIt() throws Exception {
        // location "true" makes the tab ask before using the position, and work code off lets a
        // punch go straight through.
        open(true, "location", "true", "workcode", "false");
        assertEquals(tab.getString(R.string.geolocation_request), awaitDialog());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Declining shows a notice, hides the location button and stores the latitude as 0.0000.
        assertEquals(tab.getString(R.string.geolocation_reject), awaitDialog());
        assertEquals(View.GONE, tab.rootView.findViewById(R.id.btn_clockin_location).getVisibility());
        assertEquals("0.0000", prefs.getString("current_lat", ""));
        press(AlertDialog.BUTTON_POSITIVE);
        click(R.id.btn_clockin_punch);
        // The success text mentions the missing location, and the server stored an empty latitude.
        assertTrue(awaitDialog().contains(tab.withoutGeoText));
        assertEquals("", lastRecord().getString("latitude"));
    }

    @Test
    public void clockInWithWorkCodeIsRecordedAndBeeps() throws Exception {
        // A quote is put into the third seed work code to check that it reaches the list and the
        // stored record unchanged.
        server.data.getJSONObject("workcodes").getJSONArray("C1").getJSONObject(2).put("workcode", "10'2");
        open(true);
        // EMULATE makes invalid player calls behave as on a device instead of throwing.
        shadowOf(tab.beepPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        click(R.id.btn_clockin_punch);
        awaitDialog();
        ListView codes = latestDialog().getListView();
        // The dialog lists two codes, with the edited one second.
        assertEquals(2, codes.getCount());
        assertEquals("10'2", codes.getAdapter().getItem(1));
        shadowOf(codes).performItemClick(1);
        press(AlertDialog.BUTTON_POSITIVE);
        String shown = awaitDialog();
        assertEquals(tab.submitSuccessText, shown);
        JSONObject record = lastRecord();
        assertEquals("1001", record.getString("userid"));
        assertEquals("10'2", record.getString("workcode"));
        assertEquals("2024-03-05", record.getString("date"));
        // The punch also adds one row to this user's local history.
        assertEquals(1, database.getHistory(database.getWritableDatabase(), "1001").size());
        assertTrue(tab.beepPlayer.isPlaying());
        press(AlertDialog.BUTTON_POSITIVE);
        // A punch while the beep still plays must leave the player started rather than in an error
        // state.
        click(R.id.btn_clockin_punch); // again while the beep plays
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tab.beepPlayer).getState());
    }

    @Test
    public void clockInWithoutWorkCodeSendsZeroAndVibrates() throws Exception {
        open(true, "workcode", "false", "sound", "false");
        click(R.id.btn_clockin_punch);
        String shown = awaitDialog();
        assertEquals(tab.submitSuccessText, shown);
        assertEquals("0", lastRecord().getString("workcode"));
        // With sound off the tab vibrates for 500 ms instead of beeping.
        assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void emptyOrUnreadableWorkCodeListIsReported() throws Exception {
        // An empty list for this company gives the empty-list message; HTML in place of JSON gives
        // the cannot-connect error.
        server.data.getJSONObject("workcodes").put("C1", new JSONArray());
        open(true);
        click(R.id.btn_clockin_punch);
        assertEquals(tab.workCodeEmptyMessage, awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        server.data.getJSONObject("workcodes").put("C1", "<html><body>Runtime Error</body></html>");
        click(R.id.btn_clockin_punch);
        assertEquals(tab.cantConnectError, awaitDialog());
    }

    @Test
    public void unavailableServerKeepsRequestAndUploadsItAtNextFix() throws Exception {
        int before = server.data.getJSONArray("records").length();
        // Only checkInOut fails, so the punch is refused and kept on the device.
        server.data.put("unavailable", "checkInOut");
        open(true, "workcode", "false");
        click(R.id.btn_clockin_punch);
        assertEquals(tab.cantConnectError, awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        // After the error, a second dialog says the clock-in could not be sent.
        assertTrue(awaitDialog().contains("could not be sent"));
        assertEquals(1, kept());
        server.data.remove("unavailable");
        // A new position brings the offer to upload kept records; Yes sends the one record and
        // empties the store.
        fix("1 Main Street");
        assertEquals(tab.getString(R.string.offlinedata_text), awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        String shown = awaitDialog();
        assertEquals(tab.getString(R.string.offline_submit_success), shown);
        assertEquals(before + 1, server.data.getJSONArray("records").length());
        assertEquals(0, kept());
    }

    @Test
    public void unreachableServerKeepsRequestAndUploadFailureIsReported() {
        // A host in the reserved .invalid domain never resolves, so both the punch and the later
        // upload fail to find it.
        prefs.edit().putString("ip", "nohost.invalid").commit();
        open(true, "workcode", "false");
        // Waits out the start-up requests, so the next error dialog belongs to the punch.
        awaitBackgroundWork();
        click(R.id.btn_clockin_punch);
        assertEquals(tab.cantFindHostError, awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(awaitDialog().contains("could not be sent"));
        assertEquals(1, kept());
        fix("1 Main Street");
        assertEquals(tab.getString(R.string.offlinedata_text), awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(tab.cantFindHostError, awaitDialog());
        // The upload's progress dialog has closed before its error shows.
        assertFalse(tab.progressDialog.isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        String shown = awaitDialog();
        // After the host error, the upload is reported as failed.
        assertEquals(tab.getString(R.string.offline_submit_fail), shown);
    }

    @Test
    public void historyListsSearchesDeletesAndGoesBack() {
        open(true, "workcode", "false", "language", "chs");
        fix("1 Main Street");
        waitFor(() -> tab.currentLatLng != null);
        // Punched with the address known, so the history row carries the street and the date.
        click(R.id.btn_clockin_punch);
        awaitDialog();
        click(R.id.btn_clockin_history);
        ListView list = (ListView) tab.rootView.findViewById(R.id.list_history);
        assertEquals(View.VISIBLE, tab.historyPage.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // Search matches the address regardless of case and the month of the record date, March
        // 2024, so "apr" finds nothing and "mar" finds the row.
        tab.searchView.setQuery("Harbour", true);
        assertEquals(0, list.getAdapter().getCount());
        tab.searchView.setQuery("main street", true);
        assertEquals(1, list.getAdapter().getCount());
        tab.searchView.setQuery("apr", true);
        assertEquals(0, list.getAdapter().getCount());
        tab.searchView.setQuery("mar", true);
        assertEquals(1, list.getAdapter().getCount());
        click(R.id.btn_history_back);
        assertEquals(View.VISIBLE, tab.mainPage.getVisibility());
        click(R.id.btn_clockin_history);
        // Delete asks for confirmation and then reports success; dismissing that leaves the
        // history page.
        click(R.id.btn_history_delete);
        assertEquals(tab.deleteHistoryMessage, awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(tab.successText, awaitDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, tab.historyPage.getVisibility());
        click(R.id.btn_clockin_history);
        // After the delete, the history is empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void mapPanelAndBackKeyClosePanelsBeforeScreen() {
        open(true);
        click(R.id.btn_clockin_location);
        assertEquals(View.VISIBLE, tab.locationPage.getVisibility());
        click(R.id.btn_location_back);
        assertEquals(View.GONE, tab.locationPage.getVisibility());
        click(R.id.btn_clockin_location);
        // Back closes an open panel first and finishes the activity only from the main page.
        activity.onBackPressed();
        assertEquals(View.GONE, tab.locationPage.getVisibility());
        click(R.id.btn_clockin_history);
        activity.onBackPressed();
        assertEquals(View.GONE, tab.historyPage.getVisibility());
        assertEquals(View.VISIBLE, tab.mainPage.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
