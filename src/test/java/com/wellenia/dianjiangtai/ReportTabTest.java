/*
 * Robolectric tests drive the report tab of the main pager screen against the local HTTP server
 * that the base class starts before each test. Each test writes sign-in preferences through open,
 * builds the activity, switches to the report tab, then clicks views, picks dates and answers
 * dialogs. generate waits for the background request to finish, then reads with PDFBox the PDF
 * whose path the tab stores under "ReportURL". Network failures are staged by pointing
 * "CloudServer" at a host that cannot resolve or at a port with no listener, or by marking a
 * service unavailable on the server. waitFor and press run the main looper so that posted results
 * and dialogs take effect before assertions.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportTabTest extends ServerTestSupport {
    /**
     * Set only by open, and every view helper reads from it, so open must run before showTab,
     * view, pick or generate.
     */
    private MainPagerActivity activity;

    /** The prefs sign-in leaves for this seed user and the server choice ("0" cloud, "1" web server), then the main screen (mode 2). */
    private void open(String username, String serverChoice) throws Exception {
        // The server's user record supplies the password, id, full name, rightAccess and
        // companyUserId copied into the preferences below.
        JSONObject user = server.user(username);
        // A user is stored as admin only when rightAccess is 1, 4, 5 or 100. The tests rely on bob
        // getting the staff spinner and alice having it hidden.
        prefs.edit().putString("server", serverChoice).putString("username", username)
                .putString("password", user.getString("password")).putString("userid", user.getString("id"))
                .putString("fullname", user.getString("fullname")).putString("rightaccess", user.getString("rightAccess"))
                .putBoolean("adminaccess", Arrays.asList(1, 4, 5, 100).contains(user.getInt("rightAccess")))
                .putString("language", "en").putString("mobileid", "1234567")
                .putString("companyuserid", user.getString("companyUserId")).putString("payCycle", "1")
                .putString("weekOn", "0").putString("payStart", "1").putString("timezone", "8.00")
                .putString("servertimezone", "8").commit();
        // setup() takes the activity through create, start and resume, so the tabs begin their
        // first requests here.
        activity = Robolectric.buildActivity(MainPagerActivity.class, new Intent().putExtra("mode", 2)).setup().get();
    }

    private void showTab() {
        // Index 3 is the report tab. Idling the main looper lets its selection and layout work run
        // before any view is read.
        activity.getActionBar().setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast is unchecked, so a wrong target type fails with a ClassCastException at the
     * caller's assignment rather than here.
     */
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String label(int id) {
        return activity.getString(id);
    }

    /** Presses this button on every showing dialog with this message; returns how many there were. */
    private int press(int message, int button) {
        int pressed = 0;
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            // Only dialogs still showing are considered, so ones answered earlier are not counted
            // again. String.valueOf turns a null message into "null", which never matches a label.
            if (dialog.isShowing() && label(message).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                ((AlertDialog) dialog).getButton(button).performClick();
                pressed++;
            }
        }
        // Runs whatever the button handlers posted, such as a retried request, before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the count lets waitFor poll until a dialog appears (greater than 0), and lets
        // a test assert that none appeared (0).
        return pressed;
    }

    private static HttpServer serve(int port, HttpHandler handler) throws IOException {
        // Binds only the loopback address on the given port. A backlog of 0 leaves the queue
        // length to the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", handler);
        http.start();
        return http;
    }

    private void cloudAt(int port) {
        // The cloud-mode address is read as host:port, the same form the base class writes for the
        // server.
        prefs.edit().putString("CloudServer", "127.0.0.1:" + port).commit();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop ends when read returns -1 at end of stream. Each chunk of up to 4096 bytes is
        // appended in order.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Spinner users() {
        return view(R.id.spin_report_user);
    }

    /**
     * Matches the text of the date rows. For example, a Calendar set to 5 March 2024 formats as
     * "Tuesday, March 05, 2024".
     */
    private static String shown(Calendar day) {
        return new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(day.getTime());
    }

    /**
     * Calendar.add carries across months and years, so -40 days from 10 March lands on 30 January.
     */
    private static Calendar daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** Taps the date row, sets the day on the picker of the dialog it shows and presses Select. */
    private void pick(int row, Calendar day) {
        view(row).performClick();
        // The newest showing alert dialog is the picker the row just opened, and its custom view
        // is the DatePicker.
        AlertDialog dialog = latestDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Select and waits for the "click to open" row; returns the downloaded file's text. */
    private String generate() throws Exception {
        // The proceed-to row turns VISIBLE only once a report has been produced, so it is the
        // completion signal.
        view(R.id.btn_report_select).performClick();
        waitFor(() -> view(R.id.v_report_proceedto).getVisibility() == View.VISIBLE);
        // If "ReportURL" is unset, the empty default path makes the load throw and fails the test.
        // The document is closed by try-with-resources.
        try (PDDocument document = PDDocument.load(new File(prefs.getString("ReportURL", "")))) {
            return new PDFTextStripper().getText(document);
        }
    }

    /** The view Intent inside the chooser that Open starts. */
    private Intent openedReport() {
        view(R.id.btn_report_open).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // only activities started after it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void adminFormDefaultsToThePayPeriodAndListsTheStaff() throws Exception {
        open("bob", "0");
        showTab();
        waitFor(() -> users().getAdapter() != null);
        assertEquals(server.users().size(), users().getCount());
        assertEquals("1003 - Chen Wei", users().getItemAtPosition(2));
        assertEquals(View.GONE, view(R.id.pb_report_userstatus).getVisibility());
        Spinner type = view(R.id.spin_report_type);
        assertEquals(Arrays.asList(label(R.string.report_etc), label(R.string.report_tardiness)),
                Arrays.asList(type.getItemAtPosition(0), type.getItemAtPosition(1)));
        // Steps back one day at a time to the latest Sunday, which is today itself when today is
        // Sunday. The admin form's default start date must equal it.
        Calendar weekStart = Calendar.getInstance();
        while (weekStart.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            weekStart.add(Calendar.DATE, -1);
        }
        assertEquals(shown(weekStart), text(R.id.tv_report_selectedstartdate));
        assertEquals(shown(Calendar.getInstance()), text(R.id.tv_report_selectedenddate));
    }

    @Test
    public void nonAdminReportsOnThemselfAndTardinessListsTheLateDays() throws Exception {
        // alice is not an admin, so the staff row is hidden and every report covers only her.
        open("alice", "0");
        showTab();
        assertEquals(View.GONE, view(R.id.v_report_user).getVisibility());
        Calendar start = Calendar.getInstance();
        // 7 December 2026 is a Monday and the next day a Tuesday. Both are picked as the start and
        // end of the period.
        start.set(2026, Calendar.DECEMBER, 7);
        pick(R.id.v_report_startdate, start);
        start.add(Calendar.DATE, 1);
        pick(R.id.v_report_enddate, start);
        String report = generate();
        assertTrue(report, report.contains("1001 Alice Tan") && !report.contains("Bob Lim"));
        ((Spinner) view(R.id.spin_report_type)).setSelection(1);
        String tardiness = generate();
        // On the tardiness report only the Tuesday appears, with a check-in at 09:12 shown as 12
        // minutes late. The Monday is absent.
        assertTrue(tardiness, tardiness.contains("1001 Alice Tan") && tardiness.contains("2026-12-08 Tuesday")
                && tardiness.contains("In 09:12") && tardiness.contains("Late 12 min") && !tardiness.contains("2026-12-07 Monday"));
        // Confirms that the two report types produce different documents for the same period.
        assertNotEquals(report, tardiness);
    }

    @Test
    public void pickedStartMayNotFollowTheEndNorTheEndPrecedeTheStart() throws Exception {
        open("alice", "0");
        showTab();
        String start = text(R.id.tv_report_selectedstartdate);
        // Tomorrow falls after the default end date of today, so the pick is refused with the
        // select-period message and the start is unchanged.
        pick(R.id.v_report_startdate, daysFromToday(1));
        assertEquals(label(R.string.selectperiod), awaitDialog());
        assertEquals(start, text(R.id.tv_report_selectedstartdate));
        pick(R.id.v_report_startdate, daysFromToday(-9));
        assertEquals(shown(daysFromToday(-9)), text(R.id.tv_report_selectedstartdate));
        // Ten days ago precedes the start just set to nine days ago, so the end pick is refused in
        // the same way.
        pick(R.id.v_report_enddate, daysFromToday(-10));
        assertEquals(label(R.string.selectperiod), awaitDialog());
        pick(R.id.v_report_enddate, daysFromToday(-2));
        assertEquals(shown(daysFromToday(-2)), text(R.id.tv_report_selectedenddate));
    }

    @Test
    public void rangeLongerThanAMonthShowsItsMessage() throws Exception {
        open("alice", "0");
        showTab();
        // A 40-day span up to today exceeds the allowed month, so Select shows the range message
        // and the result area stays INVISIBLE.
        pick(R.id.v_report_startdate, daysFromToday(-40));
        view(R.id.btn_report_select).performClick();
        assertEquals(label(R.string.maxdaterange), awaitDialog());
        assertEquals(View.INVISIBLE, view(R.id.v_report_bottom).getVisibility());
    }

    @Test
    public void generatedReportOpensInAPdfViewerAndBackReturnsToTheForm() throws Exception {
        open("bob", "0");
        showTab();
        waitFor(() -> users().getAdapter() != null);
        // Position 2 is Chen Wei in the staff list checked by the admin test. The report must name
        // him and not bob, who is signed in.
        users().setSelection(2);
        ((Spinner) view(R.id.spin_report_type)).setSelection(1);
        String report = generate();
        assertTrue(report, report.contains("1003 Chen Wei") && !report.contains("Bob Lim"));
        String name = label(R.string.report_tardiness) + ".pdf";
        // The file is named after the chosen report type's label and is stored under
        // /WelleNia/MobileWelleNia/.
        assertTrue(prefs.getString("ReportURL", "").endsWith("/WelleNia/MobileWelleNia/" + name));
        view(R.id.v_report_proceedto).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_webreport).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layout_cloudreport).getVisibility());
        assertEquals(name, text(R.id.tv_report_name));
        Intent viewer = openedReport();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Uri.fromFile(new File(prefs.getString("ReportURL", ""))), viewer.getData());
        // The tab's own back button returns to the form. System back from the viewer does the
        // same, and a second system back finishes the activity.
        view(R.id.btn_report_back).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_cloudreport).getVisibility());
        view(R.id.v_report_proceedto).performClick();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.layout_cloudreport).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localServerModeShowsThePdfOfTheAttendanceTab() throws Exception {
        open("alice", "1");
        // With server choice "1", the attendance tab downloads getUserPdf.pdf and records it under
        // "ReportFile". The report tab then shows that file rather than the form.
        waitFor(() -> prefs.getString("ReportFile", "").equals("getUserPdf.pdf"));
        showTab();
        assertEquals(View.INVISIBLE, view(R.id.layout_cloudreport).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_webreport).getVisibility());
        assertEquals("getUserPdf.pdf", text(R.id.tv_report_name));
        assertEquals(Uri.fromFile(new File(prefs.getString("ReportURL", ""))), openedReport().getData());
        // No can't-find-host dialog may appear in web-server mode.
        assertEquals(0, press(R.string.conn_cantfindhost_error, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void unknownHostShowsCannotFindHost() throws Exception {
        // Names in the reserved .invalid domain never resolve, so every cloud request fails host
        // lookup.
        prefs.edit().putString("CloudServer", "nohost.invalid").commit();
        open("alice", "0");
        showTab();
        press(R.string.conn_cantfindhost_error, AlertDialog.BUTTON_POSITIVE); // the other tabs' first requests
        view(R.id.btn_report_select).performClick();
        // Polling presses each matching dialog until one from the Select request appears. Progress
        // stays at "30%" and Select stays disabled afterwards.
        waitFor(() -> press(R.string.conn_cantfindhost_error, AlertDialog.BUTTON_POSITIVE) > 0);
        assertEquals("30%", text(R.id.tv_report_pbstatus));
        assertFalse(view(R.id.btn_report_select).isEnabled());
    }

    @Test
    public void unavailableServiceShowsCannotConnect() throws Exception {
        // The server answers the user-list request as unavailable, which the tab reports as a
        // connection failure.
        server.data.put("unavailable", "getUserList");
        open("bob", "0");
        showTab();
        waitFor(() -> press(R.string.conn_cantconnect_error, AlertDialog.BUTTON_POSITIVE) > 0);
        // After the failure the loading bar stays and the spinner stays hidden. Select does not
        // stay disabled when pressed.
        assertEquals(View.VISIBLE, view(R.id.pb_report_userstatus).getVisibility());
        assertEquals(View.GONE, users().getVisibility());
        view(R.id.btn_report_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.btn_report_select).isEnabled());
    }

    @Test
    public void timeoutOffersTryAgainWhichLoadsTheUsers() throws Exception {
        int port;
        // The port is free at bind time and closed straight after, so nothing listens there until
        // the relay starts. The first user-list request then ends in the timeout dialog.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        cloudAt(port);
        open("bob", "0");
        showTab();
        assertEquals(label(R.string.msgtimeout), awaitDialog());
        // The relay forwards each request's path and query to the real server and returns its body
        // with status 200, so Try again can now succeed on the same port.
        HttpServer relay = serve(port, exchange -> {
            byte[] body;
            try (InputStream in = new URL("http://127.0.0.1:" + server.port() + exchange.getRequestURI()).openStream()) {
                body = readAll(in);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            // Each poll presses any showing timeout dialog's positive button and stops only once
            // none was showing and the spinner has its adapter.
            waitFor(() -> press(R.string.msgtimeout, AlertDialog.BUTTON_POSITIVE) == 0 && users().getAdapter() != null);
            assertEquals(server.users().size(), users().getCount());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            relay.stop(0);
        }
    }
}
