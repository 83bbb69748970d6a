/*
 * Robolectric tests of the attendance tab of MainPagerActivity, run against the test server and
 * shared preferences inherited from ServerTestSupport. Each test seeds the preferences a sign-in
 * would leave, may add clock-in records or mark a service unavailable in server.data, and builds
 * the activity in mode 2. It then waits on adapters, preferences or dialogs until the asynchronous
 * loads settle. Helpers read the day list, an ExpandableListView with one group per day, and the
 * staff list that admins see. Other helpers drive the period, filter, branch and department choice
 * dialogs. The tests cover a user's own days and PDF report, the staff list with its search and
 * filters, and the dialogs for timeouts, unknown hosts and unavailable services.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTabTest extends ServerTestSupport {
    /**
     * Set by open; every view helper below looks things up through it, so open must run first in
     * each test.
     */
    private MainPagerActivity activity;

    /** The prefs sign-in leaves for this seed user, then the main screen in mode 2 (it opens on Attendance). */
    private void open(String username) throws Exception {
        // Pay cycle and pay start both default to "1"; only the fortnight test passes other
        // values.
        open(username, "1", "1");
    }

    private void open(String username, String payCycle, String payStart) throws Exception {
        // Password, id, full name, access right and company user id are copied from the server's
        // seed record, so the preferences agree with the server's own data for this user.
        JSONObject user = server.user(username);
        prefs.edit().putString("username", username).putString("password", user.getString("password"))
                .putString("userid", user.getString("id")).putString("fullname", user.getString("fullname"))
                .putString("rightaccess", user.getString("rightAccess")).putString("language", "en")
                .putString("mobileid", "1234567").putString("companyuserid", user.getString("companyUserId"))
                .putString("payCycle", payCycle).putString("weekOn", "0").putString("payStart", payStart)
                .putString("timezone", "8.00").putString("servertimezone", "8").commit();
        // setup() takes the activity through create, start and resume, so the tab's first requests
        // are already under way when this returns.
        activity = Robolectric.buildActivity(MainPagerActivity.class, new Intent().putExtra("mode", 2)).setup().get();
    }

    /** Clock-ins of a user today (server time), as checkInOut stores them. */
    private String clockIn(String userid, String... times) throws Exception {
        // Formatted in the server clock's own zone, so each record falls on the day the server
        // counts as today.
        String today = format("yyyy-MM-dd", server.now());
        JSONArray records = server.data.getJSONArray("records");
        for (String time : times) {
            // Empty coordinates and work code "0" give the shape of a clock-in made without
            // location or work code.
            records.put(new JSONObject().put("userid", userid).put("date", today).put("time", time)
                    .put("longitude", "").put("latitude", "").put("workcode", "0").put("mobileid", "1234567"));
        }
        // Returned so the caller can match a day header against it.
        return today;
    }

    private String format(String pattern, Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Without this the formatter would use the JVM default zone and could give a different day
        // near midnight.
        format.setTimeZone(day.getTimeZone());
        return format.format(day.getTime());
    }

    private <T extends View> T view(int id) {
        // Unchecked cast: the caller's declared type decides T, so a wrong type only fails where
        // the value is used.
        return (T) activity.findViewById(id);
    }

    private ExpandableListView days() {
        return view(R.id.elv_attn);
    }

    private int dayCount() {
        // -1 means no adapter yet, which keeps "not loaded" apart from a loaded list with 0 days.
        return days().getExpandableListAdapter() == null ? -1 : days().getExpandableListAdapter().getGroupCount();
    }

    private String dayText(int group) {
        // Builds a fresh header view through the adapter instead of reading the list's children,
        // so it also works for groups that are not laid out.
        View header = days().getExpandableListAdapter().getGroupView(group, false, null, days());
        return ((TextView) header.findViewById(R.id.tv_header_date)).getText().toString();
    }

    private ListView staff() {
        return view(R.id.lv_userlist);
    }

    private int staffCount() {
        // As with dayCount, -1 stands for no adapter yet, not for an empty list.
        return staff().getAdapter() == null ? -1 : staff().getAdapter().getCount();
    }

    private String label(int id) {
        return activity.getString(id);
    }

    /** Opens the choice dialog of this button (division names come from the server on the first click), ticks the item and presses Select. */
    private void choose(int button, String item) {
        view(button).performClick();
        // The dialog can appear only after a server round trip, hence the wait.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        ListAdapter items = latestDialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matching is by item text, so a label that is not in the list ticks nothing before
            // Select is pressed.
            if (items.getItem(i).equals(item)) {
                shadowOf(latestDialog()).clickOnItem(i);
            }
        }
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the choice has taken effect before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openUser(int row) {
        // A row view from getView is passed so that performItemClick runs the item listener as a
        // tap on that row would.
        staff().performItemClick(staff().getAdapter().getView(row, null, staff()), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An admin's main screen with the whole staff list loaded. */
    private void openStaffList() throws Exception {
        open("bob");
        // The list counts as loaded only once it holds every seed user, since the admin's list is
        // not filtered yet.
        int all = server.users().size();
        waitFor(() -> staffCount() == all);
    }

    private int staffIn(String branch, String department) throws Exception {
        int count = 0;
        for (JSONObject user : server.users()) {
            // Department is compared with startsWith, so an empty department counts the whole
            // branch, as the branch-only check needs.
            count += user.getString("branch").equals(branch) && user.getString("department").startsWith(department) ? 1 : 0;
        }
        return count;
    }

    /** The own attendance of today, and the PDF the local server mode fetches after it. */
    private void openOwnToday() throws Exception {
        open("alice");
        // Waits for both the single day and the report name, because the PDF is fetched after the
        // list and later reads of it would otherwise race.
        waitFor(() -> dayCount() == 1 && prefs.getString("ReportFile", "").equals("getUserPdf.pdf"));
    }

    @Test
    public void ownAttendanceTodayExpandsToInAndOutTimes() throws Exception {
        // Four clock-ins on one day; the assertions below expect the first as in, the last as out,
        // and the middle two as lunch out and lunch in.
        String today = clockIn("1001", "08:58:00", "12:01:00", "12:59:00", "18:02:00");
        openOwnToday();
        assertEquals(label(R.string.hi) + "Alice Tan (ID: 1001)", ((TextView) view(R.id.tv_attn_user)).getText().toString());
        // Without admin rights the admin controls stay hidden.
        assertEquals(View.GONE, view(R.id.layout_attn_admin).getVisibility());
        assertTrue(dayText(0), dayText(0).startsWith(today + " "));
        // The first visible child is the group header, so clicking it expands the day; idling lets
        // the expansion run.
        days().performItemClick(days().getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(days().isGroupExpanded(0));
        View detail = days().getExpandableListAdapter().getChildView(0, 0, true, null, days());
        assertEquals(": 08:58", ((TextView) detail.findViewById(R.id.val_detail_in)).getText().toString());
        assertEquals(": 18:02", ((TextView) detail.findViewById(R.id.val_detail_out)).getText().toString());
        assertEquals(": 12:01", ((TextView) detail.findViewById(R.id.val_detail_lunchout)).getText().toString());
        assertEquals(": 12:59", ((TextView) detail.findViewById(R.id.val_detail_lunchin)).getText().toString());
    }

    @Test
    public void changingThePeriodLoadsThisMonthAndLastWeek() throws Exception {
        openOwnToday();
        choose(R.id.btn_attn_date, label(R.string.month));
        // Month lists one day from the 1st up to today, so on the 5th there are 5 rows.
        int daysSoFar = server.now().get(Calendar.DAY_OF_MONTH);
        waitFor(() -> dayCount() == daysSoFar);
        assertTrue(dayText(0).startsWith(format("yyyy-MM-", server.now()) + "01 "));
        choose(R.id.btn_attn_filter, label(R.string.lastweek));
        waitFor(() -> dayCount() == 7);
        // Last week is seven days and its first row is a Sunday.
        assertTrue(dayText(0), dayText(0).endsWith(label(R.string.sun)));
    }

    @Test
    public void searchKeepsTheMatchingDays() throws Exception {
        openOwnToday();
        choose(R.id.btn_attn_date, label(R.string.lastweek));
        waitFor(() -> dayCount() == 7);
        SearchView search = view(R.id.sv_attn);
        // Submitting the rest-day label keeps only the days whose text carries it, here the one
        // Sunday.
        search.setQuery(label(R.string.restday), true);
        assertEquals(1, dayCount());
        assertTrue(dayText(0).endsWith(label(R.string.sun)));
        // SearchView's close first clears a non-empty query and only collapses on the second call,
        // which brings back all seven days.
        search.setIconified(true);
        search.setIconified(true);
        assertEquals(7, dayCount());
    }

    @Test
    public void adminSeesTheStaffList() throws Exception {
        openStaffList();
        assertEquals(View.VISIBLE, staff().getVisibility());
        assertEquals(View.GONE, view(R.id.layout_attn).getVisibility());
        // Rows read as the id, a dash and the full name.
        assertEquals("1001 - Alice Tan", staff().getAdapter().getItem(0));
        // While the staff list shows, the filter button reads Back.
        assertEquals(label(R.string.action_back), ((TextView) view(R.id.btn_attn_filter)).getText().toString());
    }

    @Test
    public void adminSearchesTheStaffByNameAndId() throws Exception {
        openStaffList();
        SearchView search = view(R.id.sv_attn);
        // The name is found regardless of case, and the next query shows the id is searched too.
        search.setQuery("chen", true);
        assertEquals(1, staffCount());
        assertEquals("1003 - Chen Wei", staff().getAdapter().getItem(0));
        search.setQuery("1004", true);
        assertEquals("1004 - Dina Ross", staff().getAdapter().getItem(0));
        search.setIconified(true);
        search.setIconified(true);
        // Closing the search restores the whole staff.
        assertEquals(server.users().size(), staffCount());
    }

    @Test
    public void adminFiltersTheStaffByBranchAndDepartment() throws Exception {
        openStaffList();
        choose(R.id.btn_attn_branch, "East");
        assertEquals("East", ((TextView) view(R.id.btn_attn_branch)).getText().toString());
        // Only the staff of the chosen branch remain.
        assertEquals(staffIn("East", ""), staffCount());
        choose(R.id.btn_attn_dept, "IT");
        assertEquals(staffIn("East", "IT"), staffCount());
        assertEquals("1004 - Dina Ross", staff().getAdapter().getItem(0));
        // The department choice is also kept in the preferences as selectedDepartment.
        assertEquals("IT", prefs.getString("selectedDepartment", ""));
    }

    @Test
    public void adminOpensOnePersonAndGoesBack() throws Exception {
        String today = clockIn("1003", "07:45:00", "19:15:00");
        openStaffList();
        // Row 2 is the third staff row, the user whose two clock-ins were seeded above.
        openUser(2);
        assertEquals(View.VISIBLE, view(R.id.layout_attn).getVisibility());
        assertEquals(label(R.string.hi) + "Chen Wei (ID: 1003)", ((TextView) view(R.id.tv_attn_user)).getText().toString());
        waitFor(() -> dayCount() == 1);
        assertTrue(dayText(0).startsWith(today + " "));
        // In the person view the same button, now Back, returns to the staff list.
        view(R.id.btn_attn_filter).performClick();
        assertEquals(View.VISIBLE, staff().getVisibility());
        assertEquals(View.GONE, view(R.id.layout_attn).getVisibility());
        openUser(3);
        // Back first leaves a person view, and a second Back finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, staff().getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localServerModeFetchesTheAttendancePdf() throws Exception {
        clockIn("1001", "08:58:00", "18:02:00");
        openOwnToday();
        File pdf = new File(prefs.getString("ReportURL", ""));
        // Only the ending of the saved path is checked, not its root.
        assertTrue(pdf.getPath().endsWith("/WelleNia/MobileWelleNia/getUserPdf.pdf"));
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            // The text extracted from the PDF must carry the id with the name and both clock
            // times.
            assertTrue(text, text.contains("1001 Alice Tan") && text.contains("In 08:58") && text.contains("Out 18:02"));
        }
    }

    @Test
    public void failedPdfDownloadShowsAnErrorAndKeepsNoReport() throws Exception {
        // Marks only getUserPdf as unavailable, so the report download is the request that fails.
        server.data.put("unavailable", "getUserPdf");
        open("alice");
        assertEquals(label(R.string.conn_cantfindhost_error), awaitDialog());
        // No report name is stored when the download fails.
        assertEquals("", prefs.getString("ReportFile", ""));
    }

    @Test
    public void lastFortnightPdfEndsTheDayBeforeThisFortnight() throws Exception {
        // Walks back to the latest Sunday, today if it is one, and uses it as the pay start, so
        // the current fortnight begins that day.
        Calendar start = Calendar.getInstance();
        while (start.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            start.add(Calendar.DATE, -1);
        }
        server.data.put("unavailable", "userSelectByToday"); // the PDF then follows the next list that arrives
        // Pay cycle "3" with this start gives the two-week periods the test expects.
        open("alice", "3", format("yyyy-MM-dd", start));
        assertEquals(label(R.string.conn_cantconnect_error), awaitDialog());
        // The error dialog must be dismissed before the next choice.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clears the failure so the last-payroll list can load.
        server.data.remove("unavailable");
        choose(R.id.btn_attn_date, label(R.string.lastpayroll));
        waitFor(() -> dayCount() == 14 && prefs.getString("ReportFile", "").equals("getUserPdfBySelectDate.pdf"));
        // The previous fortnight ends the day before the start and begins 13 days earlier: a start
        // on the 28th gives the 14th to the 27th.
        start.add(Calendar.DATE, -1);
        String end = format("yyyy-MM-dd", start);
        start.add(Calendar.DATE, -13);
        try (PDDocument document = PDDocument.load(new File(prefs.getString("ReportURL", "")))) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Attendance " + format("yyyy-MM-dd", start) + " to " + end));
        }
    }

    @Test
    public void noOnADivisionListTimeoutHidesTheLoadingOverlay() throws Exception {
        openStaffList();
        // Lets the start-up loads finish, so the timeout below can only come from the branch
        // request.
        awaitBackgroundWork();
        // With the server stopped, the branch request times out.
        server.stop();
        view(R.id.btn_attn_branch).performClick();
        assertEquals(label(R.string.msgtimeout), awaitDialog());
        // No declines a retry and must hide the loading overlay.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.v_attendance_pb).getVisibility());
    }

    @Test
    public void noOnAStaffListTimeoutHidesTheLoadingOverlay() throws Exception {
        // Stopped before open, so the admin's first staff request is the one that times out.
        server.stop();
        open("bob");
        View progress = view(R.id.v_attendance_pb);
        waitFor(() -> progress.getVisibility() == View.VISIBLE);
        // Several tabs may show timeout dialogs at once; each showing one is answered No until
        // this tab's overlay is gone.
        waitFor(() -> {
            for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
                if (dialog.isShowing() && label(R.string.msgtimeout).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                }
            }
            return progress.getVisibility() == View.GONE;
        });
    }

    @Test
    public void unknownHostShowsCannotFindHost() throws Exception {
        // A host in the reserved .invalid domain never resolves, which leads to the
        // cannot-find-host message.
        prefs.edit().putString("ip", "nohost.invalid").commit();
        open("alice");
        View progress = view(R.id.v_attendance_pb);
        waitFor(() -> progress.getVisibility() == View.VISIBLE);
        // Every tab starts its requests at once; the dialog of this tab is the one whose OK hides its overlay.
        waitFor(() -> {
            for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
                if (dialog.isShowing() && label(R.string.conn_cantfindhost_error).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
            return progress.getVisibility() == View.GONE;
        });
    }

    @Test
    public void unavailableServiceShowsCannotConnect() throws Exception {
        openOwnToday();
        awaitBackgroundWork();
        // Only the month query fails; the earlier loads have already finished.
        server.data.put("unavailable", "userSelectByMonth");
        choose(R.id.btn_attn_date, label(R.string.month));
        assertEquals(label(R.string.conn_cantconnect_error), awaitDialog());
    }

    @Test
    public void timeoutOffersTryAgainWhichReloads() throws Exception {
        openOwnToday();
        awaitBackgroundWork();
        server.stop();
        choose(R.id.btn_attn_date, label(R.string.month));
        assertEquals(label(R.string.msgtimeout), awaitDialog());
        AlertDialog first = latestDialog();
        // Yes retries the request, which times out again and shows a new dialog rather than
        // reusing the first.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(label(R.string.msgtimeout), awaitDialog());
        assertNotSame(first, latestDialog());
        // No then stops retrying and hides the overlay.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.v_attendance_pb).getVisibility());
    }
}
