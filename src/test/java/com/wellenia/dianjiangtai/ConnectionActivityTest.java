/*
 * Drives the server connection screen through its button, spinner and reset menu against the test
 * server. Each test checks the dialog message an attempt ends in, the preferences it saves and the
 * result the screen returns. Each test first stores a server choice and a device id, then builds
 * the activity, so the screen starts from that choice. The two text fields carry a username and
 * password for the cloud choice, and a host and port for the web-server choice.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import java.net.ServerSocket;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest extends ServerTestSupport {

    private ConnectionActivity open(int choice) {
        // The choice and device id are written before the activity is built, because setup() runs
        // its creation at once.
        prefs.edit().putString("server", String.valueOf(choice)).putString("mobileid", "1234567").commit();
        return Robolectric.buildActivity(ConnectionActivity.class).setup().get();
    }

    private String connect(ConnectionActivity activity, String first, String second) {
        ((EditText) activity.findViewById(R.id.et_connection_username)).setText(first);
        ((EditText) activity.findViewById(R.id.et_connection_password)).setText(second);
        activity.findViewById(R.id.btn_connection).performClick();
        // Returns the message of the dialog the click leads to, so each test can compare it with
        // the string the activity holds for that outcome.
        return awaitDialog();
    }

    @Test
    public void cloudSignInSavesChoiceAndClosesWithOk() {
        ConnectionActivity activity = open(0);
        assertEquals(activity.cloudSuccessStr, connect(activity, "alice", "alice123"));
        assertEquals("alice", prefs.getString("username", ""));
        // The request is the URL-safe Base64 of the pipe-joined fields. These 15 bytes are a
        // multiple of 3, so their encoding is exactly the first 20 characters of the full
        // request's encoding, and a substring check finds any log line that holds it.
        String sent = Base64.getUrlEncoder().encodeToString("alice|alice123|".getBytes());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains(sent));
        }
        assertEquals("0", prefs.getString("server", ""));
        // Pressing OK on the success dialog is what finishes the activity with RESULT_OK and a
        // true Login extra.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("Login", false));
    }

    @Test
    public void cloudWrongPasswordShowsFailure() {
        ConnectionActivity activity = open(0);
        assertEquals(activity.authenticationFailStr, connect(activity, "alice", "wrong"));
    }

    @Test
    public void webServerCheckSavesAddressAndClosesWithOk() {
        ConnectionActivity activity = open(1);
        ((Spinner) activity.findViewById(R.id.spin_connection)).setSelection(1);
        assertEquals(activity.webSuccessStr, connect(activity, "127.0.0.1", String.valueOf(server.port())));
        assertEquals("1", prefs.getString("server", ""));
        assertEquals(String.valueOf(server.port()), prefs.getString("port", ""));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void portWithNothingListeningCannotConnect() throws Exception {
        ConnectionActivity activity = open(1);
        int closed;
        // Binding port 0 takes a free port from the system, and closing it right away leaves a
        // port with nothing listening, which the screen reports with its timeout message.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(activity.timeoutStr, connect(activity, "127.0.0.1", String.valueOf(closed)));
    }

    @Test
    public void emptyFieldAsksToFillIn() {
        ConnectionActivity activity = open(0);
        // An empty second field gets the fill-in prompt instead of a connection result.
        assertEquals(activity.getString(R.string.textfield_check), connect(activity, "alice", ""));
    }

    @Test
    public void resetClearsBothFields() {
        ConnectionActivity activity = open(0);
        EditText first = (EditText) activity.findViewById(R.id.et_connection_username);
        EditText second = (EditText) activity.findViewById(R.id.et_connection_password);
        first.setText("alice");
        second.setText("secret");
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertEquals("", first.getText().toString());
        assertEquals("", second.getText().toString());
    }
}
