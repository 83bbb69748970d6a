/*
 * Tests the Notification tab of the main screen: category tiles with unread counts, the tab badge,
 * the notification list with paging, search and pull-to-refresh, the detail page, back navigation,
 * the local SQLite cache and error dialogs. Each test seeds the preferences a sign-in would leave,
 * builds MainPagerActivity in mode 2, shows the tab and finds its fragment by tag. It then acts on
 * views with clicks and synthetic touches while the fragment's AsyncTasks talk to the test server.
 * Tests edit the server's notifications array before or between loads. After each test, the tab's
 * three tasks are awaited before the server stops.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.NotificationItem;
import java.time.Duration;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTabTest extends ServerTestSupport {
    /**
     * Kept so a test can take the activity through pause, stop and destroy, and then build a new
     * one.
     */
    private ActivityController<MainPagerActivity> controller;
    private MainPagerActivity activity;
    private NotificationActivity tab;
    /**
     * Read by open(), so a test can assign a different password before calling it.
     */
    private String password = "alice123";

    /** Signs alice in as LoginActivity does, starts the main screen (mode 2) and shows the Notification tab. */
    private void open(boolean fromNotification) {
        // The companyuserid stored here is the key that cachedRows counts by. The isnotification
        // flag decides whether the main screen selects the Notification tab by itself.
        prefs.edit().putString("userid", "1001").putString("fullname", "Alice Tan").putString("rightaccess", "0")
                .putString("username", "alice").putString("password", password).putString("language", "en")
                .putString("companyuserid", "C1-1001").putString("cYear", "2024").putString("cMonth", "5")
                .putString("cDay", "20").putString("cHour", "9").putString("cMinute", "0").putString("cSecond", "0")
                .putString("timezone", "8.00").putString("servertimezone", "8").putString("payCycle", "1")
                .putString("weekOn", "0").putString("payStart", "1").putInt("mode", 2)
                .putString("currentserverdatetime", "2024-05-20 09:00:00")
                .putBoolean("isnotification", fromNotification).commit();
        controller = Robolectric.buildActivity(MainPagerActivity.class, new Intent().putExtra("mode", 2)).setup();
        activity = controller.get();
        if (!fromNotification) {
            // Index 1 is the Notification tab. When the screen is started from a notification, it
            // selects that tab itself.
            activity.getActionBar().getTabAt(1).select();
        }
        // Idling lets the fragment transaction commit, so findFragmentByTag can return the tab.
        shadowOf(Looper.getMainLooper()).idle();
        tab = (NotificationActivity) activity.getSupportFragmentManager().findFragmentByTag(activity.notificationTag);
    }

    /** Lets the tab's requests end before the server stops. */
    @After
    public void finishRequests() {
        if (tab != null) {
            // Waiting for all three tasks keeps a late request from reaching the server after it
            // stops. A tab that never opened has nothing to wait for.
            waitFor(() -> done(tab.countLoadTask) && done(tab.listLoadTask) && done(tab.syncTask));
        }
    }

    private static boolean done(AsyncTask<?, ?, ?> task) {
        // A task that was never created counts as done, and so does one that has finished.
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    private void openAndLoad(boolean fromNotification) {
        open(fromNotification);
        // Waits until a load has ended and filled at least one row, so each test starts from a
        // loaded list.
        waitFor(() -> !tab.loadingList && rows() > 0);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lv_notificationList);
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gv_notification);
    }

    private int rows() {
        // The adapter count includes the footer view, so 5 notifications with one footer give 6 −
        // 1 = 5 rows. A list with no adapter yet counts as 0.
        return list().getAdapter() == null ? 0 : list().getAdapter().getCount() - list().getFooterViewsCount();
    }

    private String row(int position) {
        return ((NotificationItem) list().getItemAtPosition(position)).subject;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String footer() {
        TextView loading = (TextView) tab.footerView.findViewById(R.id.tv_notification_loadmore);
        // The footer holds either the loading text view or the end-of-data one, so whichever is
        // present is read.
        return (loading != null ? loading : (TextView) tab.footerView.findViewById(R.id.tv_notification_endofdata))
                .getText().toString();
    }

    /** The unread count on a grid tile, "" when it is hidden. */
    private String tileCount(int position) {
        layout();
        // getChildAt takes an index among the laid-out children. That index equals the tile
        // position only while the grid shows from its first tile.
        TextView count = (TextView) grid().getChildAt(position).findViewById(R.id.txtCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The badge on the Notification tab, "" when it is hidden. */
    private String badge() {
        // The badge is the second child of the frame that wraps the tab's custom view, so this
        // lookup depends on that child order.
        ViewGroup frame = (ViewGroup) activity.getActionBar().getTabAt(1).getCustomView().getParent();
        TextView badge = (TextView) frame.getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static void layout() {
        // Running the main looper for 50 ms lets pending layout passes and short delayed posts
        // run, so children and scroll positions are current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a SwipeRefreshLayout down with a finger, as a user does to refresh (with the list at its top). */
    private void pull(int id) {
        // The list is put at its top first, because SwipeRefreshLayout only starts a refresh when
        // its child cannot scroll further up.
        list().setSelection(0);
        layout();
        View view = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // A 30-pixel move passes the touch slop and starts the drag. The long move to 900 passes
        // the refresh trigger distance, and lifting the finger there starts the refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 900, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 900, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end with a finger and lets it settle there. */
    private void scrollToEnd() {
        ListView list = list();
        // Jumping to the last item gives no touch scroll on its own. The drag that follows moves
        // the list 200 pixels upward over 1.5 seconds, so the list goes through a touch scroll as
        // it would for a user.
        list.setSelection(list.getCount() - 1);
        layout();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 100, 0));
        layout();
    }

    /** Waits for an alert dialog with this message that was not shown before, and returns it. */
    private static AlertDialog awaitDialog(String message, int shownBefore) {
        // A one-element array is used because the lambda cannot assign a local variable.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            // Only dialogs shown after index shownBefore are checked, so an earlier dialog with
            // the same message that is still showing cannot satisfy the wait.
            for (Dialog d : ShadowDialog.getShownDialogs().subList(shownBefore, ShadowDialog.getShownDialogs().size())) {
                if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private int cachedRows() {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Counts the cached rows keyed by the companyuserid stored in open().
        return (int) DatabaseUtils.queryNumEntries(db, "notification", "userid = ?", new String[] {"C1-1001"});
    }

    private void addNotification(int id, int type, String subject, String date) throws JSONException {
        // Each added record belongs to company C1 and gets a message built from its subject.
        server.data.getJSONArray("notifications").put(new JSONObject().put("id", id).put("type", type)
                .put("subject", subject).put("message", subject + " message").put("date", date).put("company", "C1"));
    }

    @Test
    public void unreadCountsShowOnTilesAndTabBadge() {
        openAndLoad(false);
        // Tile 0 holds 3 unread notifications and tile 1 holds 2, so the badge shows their sum, 5.
        assertEquals("3", tileCount(0));
        assertEquals("2", tileCount(1));
        assertEquals("5", badge());
    }

    @Test
    public void olderPagesLoadOnScrollingToTheEnd() throws JSONException {
        for (int i = 10; i < 40; i++) {
            // With i running from 10 to 39, this adds 30 notices, one for each zero-padded day i −
            // 9 from 01 to 30. That brings the total to 35 with the 5 seeded ones.
            addNotification(i, 1, "Notice " + i, String.format("2024-04-%02d 08:00:00", i - 9));
        }
        openAndLoad(false);
        click(R.id.img_content_menu);
        // The first page shows 30 rows, so the footer still offers loading. Reaching the end loads
        // the last 5, and reaching it again finds nothing more and shows the end-of-data text.
        assertEquals(30, rows());
        assertEquals(tab.loadingText, footer());
        scrollToEnd();
        waitFor(() -> rows() == 35);
        scrollToEnd();
        waitFor(() -> footer().equals(tab.endOfDataText));
        // Every loaded row is cached exactly once.
        assertEquals(35, cachedRows());
    }

    @Test
    public void menuListsAllAndMarksThemViewed() {
        openAndLoad(false);
        click(R.id.img_content_menu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_notificationlist_page).getVisibility());
        assertEquals(5, rows());
        // Opening the full list marks every notification as viewed, which clears tile 0 and the
        // badge at once.
        assertEquals("", tileCount(0));
        assertEquals("", badge());
        // The sync task must finish before the pull, so the reload gets the viewed state from the
        // server and the read row is drawn with a transparent background.
        waitFor(() -> tab.syncTask != null && tab.syncTask.getStatus() == AsyncTask.Status.FINISHED);
        pull(R.id.v_notification_list);
        waitFor(() -> !tab.loadingList && rows() == 5);
        layout();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list().getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void tileListsOneCategory() {
        openAndLoad(false);
        // Clicking tile 1 lists only its category's 2 notifications and marks them read. Its count
        // clears and the badge falls from 5 to 3, while tile 0 keeps 3.
        grid().performItemClick(grid().getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows());
        assertEquals("Missing clock-out", row(0));
        assertEquals("Late clock-in", row(1));
        assertEquals("3", tileCount(0));
        assertEquals("", tileCount(1));
        assertEquals("3", badge());
    }

    @Test
    public void cacheHoldsEachNotificationOnce() {
        openAndLoad(false);
        // Destroying and rebuilding the screen loads the same 5 notifications again. The cache
        // still holds 5, so a reload does not duplicate rows.
        controller.pause().stop().destroy();
        openAndLoad(false);
        assertEquals(5, rows());
        assertEquals(5, cachedRows());
    }

    @Test
    public void openingOneShowsItAndMarksItRead() {
        // When started from a notification, the tab opens straight on its list, so row 0 can be
        // clicked without going through the menu.
        openAndLoad(true);
        list().performItemClick(list().getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_notificationdetail_page).getVisibility());
        assertEquals("Fire drill", text(R.id.tv_subject_content));
        assertEquals("2024/05/11 12:45 AM", text(R.id.tv_datetime_content));
        assertEquals("A fire drill takes place on Monday at 10:00.", text(R.id.tv_message_content));
        waitFor(() -> tab.syncTask != null && tab.syncTask.getStatus() == AsyncTask.Status.FINISHED);
        click(R.id.btn_notificationdetail_back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_notificationlist_page).getVisibility());
        click(R.id.btn_notificationlist_back);
        assertEquals(View.GONE, activity.findViewById(R.id.v_notificationlist_page).getVisibility());
        // Refreshing the grid after reading one notification drops tile 0 from 3 to 2 and the
        // badge from 5 to 4.
        pull(R.id.gv_notification_refresh);
        waitFor(() -> "2".equals(tileCount(0)));
        assertEquals("4", badge());
    }

    @Test
    public void searchFiltersTheListAndCloseRestoresIt() {
        openAndLoad(false);
        click(R.id.img_content_menu);
        SearchView search = (SearchView) activity.findViewById(R.id.sv_notification);
        // The upper-case query still matches, so the filter ignores case.
        search.setQuery("DRILL", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows());
        assertEquals("Fire drill", row(0));
        View close = search.findViewById(context.getResources().getIdentifier("search_close_btn", "id", "android"));
        // While a query is present, the first press of the close button clears it and the second
        // press closes the search, which restores all 5 rows.
        close.performClick();
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, rows());
    }

    @Test
    public void pullToRefreshReloadsGridAndList() throws JSONException {
        openAndLoad(false);
        // A type 1 notice raises tile 0 from 3 to 4 and the list to 6 rows. The next notice,
        // refreshed from the list, makes 7 rows with the newest one first.
        addNotification(7, 1, "Parking closed", "2024-05-15 08:00:00");
        pull(R.id.gv_notification_refresh);
        waitFor(() -> "4".equals(tileCount(0)) && rows() == 6);
        click(R.id.img_content_menu);
        addNotification(8, 2, "Shift change", "2024-05-16 08:00:00");
        pull(R.id.v_notification_list);
        waitFor(() -> rows() == 7);
        assertEquals("Shift change", row(0));
    }

    @Test
    public void startedFromANotificationClearsTheFlag() {
        open(true);
        assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
        // Passing true as the default shows that the flag was written as false, not merely left
        // absent.
        assertFalse(prefs.getBoolean("isnotification", true));
    }

    @Test
    public void backGoesFromDetailToListToGridToClosing() {
        openAndLoad(false);
        click(R.id.img_content_menu);
        layout();
        list().performItemClick(list().getChildAt(0), 0, 0);
        // Each back press steps out one level, from detail to list and then from list to grid.
        // Only a press on the grid finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_notificationlist_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_notificationdetail_page).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.v_notificationlist_page).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeoutTryAgainLoadsAgain() {
        openAndLoad(true);
        // Background work settles and the server stops before the pull, so the reload cannot reach
        // the server.
        awaitBackgroundWork();
        server.stop();
        // The dialog count is taken before each step, so the second timeout dialog can be told
        // apart from the first.
        int shown = ShadowDialog.getShownDialogs().size();
        pull(R.id.v_notification_list);
        AlertDialog timeout = awaitDialog(tab.messageTimeout, shown);
        shown = ShadowDialog.getShownDialogs().size();
        // Try again repeats the load, which times out again against the stopped server.
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDialog(tab.messageTimeout, shown);
    }

    @Test
    public void unknownHostSaysCannotFindHost() {
        // An unresolvable host makes the first load show the cannot-find-host message.
        prefs.edit().putString("ip", "nohost.invalid").commit();
        open(false);
        awaitDialog(tab.cantFindHostError, 0);
    }

    @Test
    public void serviceUnavailableSaysCannotConnect() throws JSONException {
        // A notification record without a type makes the server's notification methods fail (HTTP 503).
        server.data.getJSONArray("notifications").put(new JSONObject().put("id", 9).put("company", "C1"));
        open(false);
        awaitDialog(tab.cantConnectError, 0);
    }

    @Test
    public void backslashInThePasswordStillLoadsAndMarksViewed() throws JSONException {
        // The Java literal holds one backslash, and it is set in both the preferences and the
        // server account before the tab opens.
        password = "C:\\alice";
        server.user("alice").put("password", password);
        openAndLoad(false);
        assertEquals("5", badge());
        click(R.id.img_content_menu);
        waitFor(() -> tab.syncTask != null && tab.syncTask.getStatus() == AsyncTask.Status.FINISHED);
        // Opening the menu marks notifications as viewed on the server, which shows that the
        // request carrying the backslash password was accepted.
        assertTrue(server.data.getJSONArray("notifications").getJSONObject(0).has("viewed"));
    }

    @Test
    public void failedRefreshStopsTheGridSpinner() throws JSONException {
        openAndLoad(false);
        awaitBackgroundWork();
        // Marking getNotificationCount as unavailable makes that server method fail, so the grid
        // refresh ends in the cannot-connect dialog and the grid's spinner must be stopped.
        server.data.put("unavailable", "getNotificationCount");
        pull(R.id.gv_notification_refresh);
        awaitDialog(tab.cantConnectError, 0);
        assertFalse(tab.gridRefresh.isRefreshing());
    }
}
