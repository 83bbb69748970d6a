package com.wellenia.dianjiangtai;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.AttendanceServer;

/** Base of the screen tests: a fresh server stand-in per test, the device's part and the web-server setting. */
public abstract class ServerTestSupport {
    protected AttendanceServer server;
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void startServer() {
        server = AttendanceServer.start();
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so anything the app derives from the device id is the same in every
        // test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // Language texts stored by an earlier test would otherwise still be read by this one.
        context.getSharedPreferences("DianJiangTai_Language", 0).edit().clear().commit();
        prefs = context.getSharedPreferences("DianJiangTai", 0);
        // The port changes with each server start, so both the ip/port pair and CloudServer are
        // rewritten after clear().
        prefs.edit().clear().putString("server", "1").putString("ip", "127.0.0.1")
                .putString("port", String.valueOf(server.port())).putString("ServerService", "MobileWelleNia")
                .putString("CloudServer", "127.0.0.1:" + server.port()).commit();
    }

    /** Lets the screens' background work end, and what it posts run, within this test rather than the next one. */
    @After
    public void stopServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Three rounds, because a task run from the looper can start new background work and a
        // finishing thread can post new tasks. All rounds share one 10 s deadline.
        for (int round = 0; round < 3; round++) {
            while (appThreadRunning() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // At most 300 tasks, since a task that re-posts itself would keep the looper from ever
            // going idle.
            for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The server stops last, so requests still in flight get answers rather than connection
        // errors.
        server.stop();
    }

    /** Waits until every screen's background requests have ended; the dialogs they showed count as seen. */
    protected void awaitBackgroundWork() {
        waitFor(() -> !appThreadRunning());
        // Marks every dialog shown so far, so awaitDialog only returns one shown after this point.
        answered.addAll(ShadowDialog.getShownDialogs());
    }

    protected static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The current thread is skipped: it runs this test class, which is in the same
            // package, so it would always count as running.
            for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
                if (frame.getClassName().startsWith("com.wellenia.dianjiangtai.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (background requests need real time), at most 30 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        do {
            // Tasks posted by finished requests run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached in 30 s");
    }

    private final List<Dialog> answered = new ArrayList<>();

    /** Waits until a new alert dialog (not a progress dialog) shows and returns its message. */
    protected String awaitDialog() {
        waitFor(() -> latestDialog() != null && !answered.contains(latestDialog()));
        answered.add(latestDialog());
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    /** The newest alert dialog still showing (other tabs' progress dialogs come and go meanwhile), or null. */
    protected static AlertDialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // ProgressDialog is a subclass of AlertDialog, so it has to be excluded by name.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
