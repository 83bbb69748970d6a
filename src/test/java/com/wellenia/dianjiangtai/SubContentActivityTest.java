/*
 * Robolectric tests that start SubContentActivity with an Intent whose "parent" extra and further
 * extras pick a page, then check that page's views. Each test first seeds what the page reads:
 * preferences in the "DianJiangTai" file, clock-in rows through DatabaseHelper, places in
 * DeviceGeocoder, or the shadowed LocationManager. Only then does it call start, which drives the
 * activity to resumed and drains the main looper. Map pages are checked through the single marker
 * found under the page fragment in frame_subcontent.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.Marker;
import com.wellenia.dianjiangtai.object.ClockInRecord;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.DeviceGeocoder;

/** SubContentActivity, started by the system with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class SubContentActivityTest {
    /**
     * The preferences, the database helper and the location service all come from the application
     * context, so data a test writes through them is what the activity started in the same test
     * reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
    private final DatabaseHelper db = new DatabaseHelper(context);

    /**
     * Extras come as key, value pairs, so their count must be even; an odd count reads past the
     * array's end and throws ArrayIndexOutOfBoundsException. The "selection" value is put as an
     * int ("0" gives 0), and every other value as a String.
     */
    private SubContentActivity start(String parent, String... extras) {
        Intent intent = new Intent(context, SubContentActivity.class).putExtra("parent", parent);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i].equals("selection") ? Integer.parseInt(extras[i + 1]) : extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the work posted during those steps, so views and markers are in place when start
        // returns.
        SubContentActivity activity = Robolectric.buildActivity(SubContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(SubContentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The map fragment is a child of the page fragment, so it is looked up through that fragment's
     * child manager, not the activity's. The helper fails the test unless exactly one marker is on
     * the screen.
     */
    private static Marker marker(SubContentActivity activity) {
        android.support.v4.app.Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_subcontent);
        SupportMapFragment map = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_clockin);
        assertEquals(1, map.getMap().getMapScreenMarkers().size());
        return map.getMap().getMapScreenMarkers().get(0);
    }

    private void history(String userId, String timestamp, String address) {
        ClockInRecord record = new ClockInRecord();
        record.setUserId(userId);
        record.setFullName("Alice Tan");
        record.setTimestamp(timestamp);
        record.setAddress(address);
        db.insertHistory(db.getWritableDatabase(), record);
    }

    @Test
    public void historyPageListsSearchesAndDeletesTheUsersClockIns() {
        prefs.edit().putString("userid", "1001").putString("fullname", "Alice Tan").putString("language", "en").commit();
        // Two rows belong to the signed-in user 1001 and one to 1002. The page lists only the 1001
        // rows, so the expected count is 2, not 3.
        history("1001", "2024|03|05|09|00|00", "1 Keji Road");
        history("1001", "2024|07|01|18|30|00", "2 Side Road");
        history("1002", "2024|07|02|09|00|00", "3 Other Road");
        SubContentActivity activity = start("mobileclockin", "selection", "0");
        ListView list = (ListView) activity.findViewById(R.id.list_history);
        assertEquals("History", text(activity, R.id.tv_subcontent_title));
        assertEquals("Hi, Alice Tan (ID: 1001)", text(activity, R.id.tv_history_user));
        assertEquals(2, list.getAdapter().getCount());

        ((SearchView) activity.findViewById(R.id.sv_history)).setQuery("jul", true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2 Side Road", ((ClockInRecord) list.getAdapter().getItem(0)).getLocation());

        activity.findViewById(R.id.img_subcontent_option).performClick();
        for (int dialog = 0; dialog < 2; dialog++) { // "delete?" Yes, then "success" OK
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling after each click lets the next dialog appear before getLatestAlertDialog is
            // read again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Deleting removes only the signed-in user's rows: 1001 drops to none while 1002 keeps its
        // one.
        assertTrue(activity.isFinishing());
        assertEquals(0, db.getHistory(db.getWritableDatabase(), "1001").size());
        assertEquals(1, db.getHistory(db.getWritableDatabase(), "1002").size());
    }

    // The caller stores the position it geocoded for the address, then starts the screen.
    @Test
    public void addressPageMarksTheStaffAddress() {
        // The position is stored as strings, and the marker's coordinates must match them to
        // within 1e-9.
        prefs.edit().putString("current_lat", "22.54").putString("current_lng", "113.93").commit();
        SubContentActivity activity = start("staffcontact", "staffaddress", "2 Side Road, Nanshan, Shenzhen");
        assertEquals("Address", text(activity, R.id.tv_subcontent_title));
        Marker marker = marker(activity);
        assertEquals("Address", marker.getTitle());
        assertEquals("2 Side Road, Nanshan, Shenzhen", marker.getSnippet());
        assertEquals(22.54, marker.getPosition().latitude, 1e-9);
        assertEquals(113.93, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void locationPageMarksTheCurrentPositionWithItsAddress() {
        // The registered place lies at 22.54, 113.93, while the fix comes at 22.541, 113.931. The
        // marker takes its position from the fix and only its snippet from the geocoded address.
        DeviceGeocoder.addPlace("1 Keji Road, Nanshan, Shenzhen", "Guangdong", "Shenzhen", "Nanshan", 22.54, 113.93);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated only after start, so it reaches just the listeners the page
        // registered while starting; the providers are enabled before that.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SubContentActivity activity = start("mobileclockin", "selection", "1");
        assertEquals("Location", text(activity, R.id.tv_subcontent_title));

        networkFix(locations);
        Marker marker = marker(activity);
        assertEquals(context.getString(R.string.currentlocation), marker.getTitle());
        assertEquals(context.getString(R.string.nearby) + "1 Keji Road, Nanshan, Shenzhen", marker.getSnippet());
        assertEquals(22.541, marker.getPosition().latitude, 1e-9);
        assertEquals(113.931, marker.getPosition().longitude, 1e-9);
    }

    // Battery-saving mode: GPS is off and the network locates.
    @Test
    public void locationPageInBatterySavingModeAsksTheNetwork() {
        DeviceGeocoder.addPlace("1 Keji Road, Nanshan, Shenzhen", "Guangdong", "Shenzhen", "Nanshan", 22.54, 113.93);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With GPS off and the mode set to battery saving, only the network provider is left to
        // answer, so the network fix alone must produce the marker.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        SubContentActivity activity = start("mobileclockin", "selection", "1");

        networkFix(locations);
        assertEquals(22.541, marker(activity).getPosition().latitude, 1e-9);
    }

    /**
     * simulateLocation hands the fix to the listeners registered with this LocationManager. Idling
     * then runs what they posted to the main thread, such as the address lookup's answer, before
     * the marker is read.
     */
    private static void networkFix(LocationManager locations) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.541);
        fix.setLongitude(113.931);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backImageAndBackKeyCloseTheScreen() {
        // A second activity is started because the first one is already finishing once the back
        // image is clicked.
        SubContentActivity activity = start("notification");
        activity.findViewById(R.id.img_subcontent_back).performClick();
        assertTrue(activity.isFinishing());

        activity = start("notification");
        // Both the down and the up event are sent, making a full back key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
