package com.wellenia.dianjiangtai.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper helper;
    private SQLiteDatabase db;

    @Before
    public void open() {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
    }

    @After
    public void close() {
        helper.close();
    }

    /** Saves a clock-in as ClockInActivity.submitClockIn does. */
    private void clockIn(String userId, String timestamp, String location) {
        ClockInRecord record = new ClockInRecord();
        record.setTimestamp(timestamp);
        record.setUserId(userId);
        record.setFullName("Name " + userId);
        record.setAddress(location);
        helper.insertHistory(db, record);
    }

    private static List<String> locations(ArrayList records) {
        List<String> result = new ArrayList<>();
        for (Object record : records) {
            result.add(((ClockInRecord) record).getLocation());
        }
        return result;
    }

    /** Caches one notification row as NotificationActivity.saveNotifications does. */
    private void cacheNotification(String userId, String messageId, String type) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("messageid", messageId);
        values.put("pushtype", type);
        values.put("pushsubject", "subject " + messageId);
        values.put("pushmessage", "message " + messageId);
        values.put("pushdatetime", "2024-03-05 10:00");
        values.put("pushstatus", "0");
        db.insert("notification", null, values);
    }

    private long cachedNotifications(String userId) {
        return DatabaseUtils.queryNumEntries(db, "notification", "userid = ?", new String[] {userId});
    }

    @Test
    public void historySearchMatchesLocationTextOrMonthCodes() {
        clockIn("u1", "2024|03|05|14|07|09", "Nearby Main Street");
        clockIn("u1", "2024|06|03|08|00|00", "Harbour Road");
        clockIn("u1", "2024|07|02|09|00|00", "Hill Park");

        assertEquals(Arrays.asList("Nearby Main Street"), locations(helper.searchHistory(db, "u1", "main")));
        // ClockInActivity.buildSearchQuery form: text plus the codes of the months whose names contain it
        assertEquals(Arrays.asList("Hill Park", "Harbour Road"), locations(helper.searchHistory(db, "u1", "ju@06@07")));
        // HistoryActivity passes a bare month code; day "03" must not match
        assertEquals(Arrays.asList("Nearby Main Street"), locations(helper.searchHistory(db, "u1", "03")));
        assertEquals(3, helper.getHistory(db, "u1").size());
    }

    @Test
    public void offlineRequestsAreQueuedAndLeaveTheQueueOnceSent() {
        String first = "http://127.0.0.1:8080/MobileWelleNia/checkInOut.aspx?link=AAA";
        String second = "http://127.0.0.1:8080/MobileWelleNia/checkInOut.aspx?link=BBB";
        helper.saveOfflineRecord(db, first);
        helper.saveOfflineRecord(db, second);
        assertArrayEquals(new String[] {first, second}, helper.getOfflineRecords(db));

        // SyncTask, after sending the first request
        helper.deleteRecord(db, first);
        assertArrayEquals(new String[] {second}, helper.getOfflineRecords(db));
    }

    @Test
    public void reloadedNotificationsAreCachedOnce() {
        cacheNotification("a", "1", "1");
        cacheNotification("a", "2", "2");
        cacheNotification("b", "9", "1");

        // NotificationActivity.resetNotifications(1), then the first page of type 1 arrives again
        helper.clearNotifications(db, "a", 1);
        cacheNotification("a", "1", "1");
        // a later page repeats a message already cached
        cacheNotification("a", "1", "1");

        assertEquals(2, cachedNotifications("a"));
        assertEquals(1, cachedNotifications("b"));
    }

    @Test
    public void clearingHistoryKeepsOtherUsers() {
        clockIn("u1", "2024|03|05|14|07|09", "Main Street");
        clockIn("u2", "2024|03|05|15|00|00", "Harbour Road");

        helper.deleteHistory(db, "u1");

        assertEquals(0, helper.getHistory(db, "u1").size());
        assertEquals(Arrays.asList("Harbour Road"), locations(helper.getHistory(db, "u2")));
    }
}
