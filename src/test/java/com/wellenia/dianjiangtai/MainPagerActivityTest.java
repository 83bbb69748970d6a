/*
 * Checks the main screen's tabs and back handling for accounts signed in through the real login
 * screen. The intent that login starts is handed to a freshly built MainPagerActivity. The mode
 * extra and the preferences set during sign-in then decide how many tabs appear and which one is
 * selected.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainPagerActivityTest extends ServerTestSupport {

    /** Signs in through the login screen and opens the main screen it starts. */
    private MainPagerActivity signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The started intent is popped from the application's queue, so a second sign-in in the
        // same test waits for its own start.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        return Robolectric.buildActivity(MainPagerActivity.class, next).setup().get();
    }

    @Test
    public void clockInAccountGetsSevenTabsOthersSix() {
        MainPagerActivity main = signIn("alice", "alice123");
        // The clock-in account opens with seven tabs and the third one selected; the admin account
        // gets six.
        assertEquals(7, main.getActionBar().getTabCount());
        assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
        MainPagerActivity admin = signIn("bob", "bob123");
        assertEquals(6, admin.getActionBar().getTabCount());
    }

    @Test
    public void backOnFirstTabClosesTheMainScreen() {
        MainPagerActivity main = signIn("alice", "alice123");
        main.getActionBar().getTabAt(0).select();
        // Selecting a tab moves the pager asynchronously, so the test waits for page 0 before
        // pressing back.
        waitFor(() -> main.viewPager.getCurrentItem() == 0);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startedFromNotificationSignsInByItselfAndOpensOnNotificationTab() {
        prefs.edit().putString("username", "alice").putString("password", "alice123").commit();
        // No button is clicked here. With the isnotification extra the login screen signs in with
        // the stored credentials by itself and records the flag in preferences. The main screen
        // then opens on the Notification tab at index 1.
        Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class).putExtra("isnotification", true)).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertTrue(prefs.getBoolean("isnotification", false));
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class, app.getNextStartedActivity()).setup().get();
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
    }
}
