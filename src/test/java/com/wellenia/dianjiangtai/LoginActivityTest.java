/*
 * Exercises the splash and login screens against the test server. Each sign-in types a username
 * and password and clicks the login button. It then either waits for the main screen to be started
 * or reads the message of the dialog that is shown. Successful sign-ins are checked through the
 * mode extra in the intent that starts the main screen, the profile and localized texts written to
 * preferences, and the absence of the encoded request from the log. Refusals, timeouts and an
 * unresolvable host are checked by comparing the dialog message with the text stored under the
 * matching key.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestSupport {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String text(String key) {
        // Reads the localized texts the app saves in the DianJiangTai_Language preferences. A key
        // that was never saved gives null.
        return context.getSharedPreferences("DianJiangTai_Language", 0).getString(key, null);
    }

    private void signIn(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private Intent awaitMainPage() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The main screen is started some time after the sign-in request, so the test polls until
        // a start is recorded. It then consumes that start, so a later call waits for a new one.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(MainPagerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The encoded request (whose start is these fields) is sent, never written to the log. */
    private void assertNotLogged(String fields) {
        // Base64 maps each 3 bytes to 4 characters independently, so a prefix whose length is a
        // multiple of 3 encodes to the exact start of the full request's encoding. Both prefixes
        // used here, of 15 and 9 bytes, keep that rule.
        String sent = Base64.getUrlEncoder().encodeToString(fields.getBytes());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(sent));
        }
    }

    @Test
    public void splashOpensLoginAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper's clock by two seconds runs the delayed start of the login
        // screen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInStoresProfileAndOpensClockInMode() {
        LoginActivity activity = open();
        signIn(activity, "alice", "alice123");
        // Mode 1 is the clock-in mode this account gets, while the admin account below gets mode
        // 2.
        assertEquals(1, awaitMainPage().getIntExtra("mode", 0));
        assertEquals("1001", prefs.getString("userid", ""));
        assertEquals("en", prefs.getString("language", ""));
        assertEquals("Sign in", text("signin"));
        assertNotLogged("alice|alice123|");
    }

    @Test
    public void adminSignsInWithoutClockInTab() {
        signIn(open(), "bob", "bob123");
        assertEquals(2, awaitMainPage().getIntExtra("mode", 0));
        assertNotNull(prefs.getString("currentserverdatetime", null));
    }

    @Test
    public void refusedAnswersShowTheirDialogs() {
        LoginActivity activity = open();
        signIn(activity, "alice", "wrong");
        // Each refusal dialog is dismissed before the next attempt, so the message read next
        // belongs to the new dialog.
        assertEquals(text("authentication_fail"), awaitDialog());
        latestDialog().dismiss();
        signIn(activity, "chen", "chen123");
        assertEquals(text("nologinpermission_error"), awaitDialog());
        latestDialog().dismiss();
        signIn(activity, "hal", "hal123");
        assertEquals(text("access500_ask"), awaitDialog());
        latestDialog().dismiss();
        signIn(activity, "nobody", "x");
        assertEquals(text("blankreturn_error"), awaitDialog());
    }

    @Test
    public void unregisteredDeviceIsRegisteredOnYes() {
        LoginActivity activity = open();
        signIn(activity, "dina", "dina123");
        // This account's device is not registered; accepting the prompt registers it and the
        // sign-in continues to the main screen in mode 1.
        assertEquals(text("access9_ask"), awaitDialog());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, awaitMainPage().getIntExtra("mode", 0));
    }

    @Test
    public void attendanceOnlyAccessOpensAttendanceOnYes() {
        LoginActivity activity = open();
        signIn(activity, "eve", "eve123");
        assertEquals(text("access10_ask"), awaitDialog());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, awaitMainPage().getIntExtra("mode", 0));
        assertNotLogged("eve|eve12");
    }

    @Test
    public void emptyFieldAsksToFillIn() {
        LoginActivity activity = open();
        signIn(activity, "alice", "");
        assertEquals(text("textfield_check"), awaitDialog());
    }

    @Test
    public void silentServerOffersTryAgain() throws Exception {
        // A port taken from the system and closed at once has nothing listening, so the first
        // sign-in ends in the timeout dialog.
        try (ServerSocket socket = new ServerSocket(0)) {
            prefs.edit().putString("port", String.valueOf(socket.getLocalPort())).commit();
        }
        LoginActivity activity = open();
        signIn(activity, "alice", "alice123");
        assertEquals(text("msgtimeout"), awaitDialog());
        // The real server port is restored before Try again is pressed, so the retry reaches the
        // main screen.
        prefs.edit().putString("port", String.valueOf(server.port())).commit();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitMainPage();
    }

    @Test
    public void unknownHostIsReported() {
        // A host under the reserved .invalid domain never resolves, which gives the
        // cannot-find-host message.
        prefs.edit().putString("ip", "nohost.invalid").commit();
        signIn(open(), "alice", "alice123");
        assertEquals(text("conn_cantfindhost_error"), awaitDialog());
    }

    @Test
    public void rememberedCredentialsAreFilledInNextTime() {
        signIn(open(), "alice", "alice123");
        awaitMainPage();
        // A second login screen is built fresh and fills both fields from what the first sign-in
        // remembered.
        LoginActivity again = open();
        assertEquals("alice", ((EditText) again.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("alice123", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void pushMessageShowsOnLoginScreen() {
        LoginActivity activity = open();
        // The broadcast carries the push text in its message extra. Idling the main looper
        // delivers it before the message field is checked.
        context.sendBroadcast(new Intent("com.wellenia.dianjiangtai.MESSAGE_RECEIVED_ACTION").putExtra("message", "Meeting at 3"));
        shadowOf(Looper.getMainLooper()).idle();
        EditText message = (EditText) activity.findViewById(R.id.et_login_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().contains("Meeting at 3"));
    }
}
