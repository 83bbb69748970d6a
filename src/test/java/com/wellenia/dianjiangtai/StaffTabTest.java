/*
 * Robolectric tests for the Staff tab of the main screen, run against the test server from
 * ServerTestSupport. open() writes the preferences a sign-in would leave, builds MainPagerActivity
 * in mode 2, selects the tab and fetches the StaffActivity fragment. Server requests finish off
 * the main thread, so each step pumps the main looper and polls a condition against a deadline.
 * The tests cover paging, search, the department, branch and section filters, the detail page and
 * its intents, the map page, and the timeout, unknown-host and unavailable-service dialogs.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.wellenia.dianjiangtai.object.UserInfo;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.DeviceGeocoder;

@RunWith(RobolectricTestRunner.class)
public class StaffTabTest extends ServerTestSupport {
    /**
     * Set by open(), which every test calls first, so each test gets its own activity and
     * fragment.
     */
    private MainPagerActivity activity;
    private StaffActivity tab;

    /**
     * A page load smooth-scrolls the grid towards the footer, which the scroll listener removes at once, so the
     * scroller re-posts itself every frame: the looper is run task by task for a while, never until idle.
     */
    private static void run() {
        // The 300-task cap stops the self-reposting smooth scroll from keeping the loop alive
        // forever.
        for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Pumps the looper, then checks the condition, and sleeps 20 ms between rounds so background
     * requests can finish. The test fails once 10 seconds pass without the condition holding.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (run(); !condition.getAsBoolean(); run()) {
            assertTrue("condition not reached in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String awaitAlert() throws InterruptedException {
        // Progress dialogs are skipped because loading shows one before any alert, and returning
        // its message would end the wait too early.
        await(() -> latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog));
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    /** The prefs sign-in leaves for this seed user, the main screen (mode 2) and its Staff tab. */
    private void open(String username) throws Exception {
        JSONObject user = server.user(username);
        // Each credential comes from the server's seed record for this user, so the app's requests
        // sign in as that user.
        prefs.edit().putString("username", username).putString("password", user.getString("password"))
                .putString("userid", user.getString("id")).putString("fullname", user.getString("fullname"))
                .putString("rightaccess", user.getString("rightAccess")).putString("language", "en")
                .putString("companyuserid", user.getString("companyUserId")).putString("timezone", "8.00")
                .putString("servertimezone", "8").putString("payCycle", "1").putString("weekOn", "0")
                .putString("payStart", "1").putString("branch", "0").putString("department", "0")
                .putString("section", "0").commit();
        activity = Robolectric.buildActivity(MainPagerActivity.class, new Intent().putExtra("mode", 2)).setup().get();
        activity.getActionBar().getTabAt(4).select();
        // Lets the tab-change fragment transaction run so that findFragmentByTag can find the
        // fragment.
        run();
        tab = (StaffActivity) activity.getSupportFragmentManager().findFragmentByTag(activity.staffTag);
    }

    private void openAndLoad(String username) throws Exception {
        open(username);
        // 18 cells is the size of the first page for the seed data, so this waits for the first
        // load to land in the grid.
        await(() -> cells() == 18);
    }

    private <T extends View> T view(int id) {
        // The cast is unchecked, so the type the caller assigns to decides what is returned.
        return (T) tab.rootView.findViewById(id);
    }

    private GridViewWithHeaderAndFooter grid() {
        return view(R.id.gv_staff);
    }

    private int cells() {
        // -1 means no adapter has been set yet, which differs from a loaded but empty list (0);
        // the unknown-host test relies on this.
        return grid().getOriginalAdapter() == null ? -1 : grid().getOriginalAdapter().getCount();
    }

    private boolean shownStaffAre(Predicate<UserInfo> filter) {
        // The non-zero count keeps an empty grid from passing, since allMatch on an empty list is
        // true. Matching the list size makes sure the grid shows exactly the stored staff.
        return cells() > 0 && cells() == tab.allStaffList.size() && tab.allStaffList.stream().allMatch(filter);
    }

    private View cell(int position) {
        // The adapter builds a new view with no view to recycle, so this reads the row data rather
        // than an on-screen child.
        return grid().getOriginalAdapter().getView(position, null, grid());
    }

    private String name(int position) {
        return ((TextView) cell(position).findViewById(R.id.tv_staff_name)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        run();
    }

    private void tapCell(int position) {
        // The position is also passed as the item id.
        grid().performItemClick(cell(position), position, position);
        run();
    }

    private void search(String name) {
        ((SearchView) view(R.id.sv_staff)).setQuery(name, true);
        run();
    }

    /** Opens the option dialog of this filter button, ticks the option and presses Select. */
    private void choose(int button, String option) throws InterruptedException {
        click(button);
        awaitAlert();
        AlertDialog dialog = latestDialog();
        int item = 0;
        // If the option is missing, the index runs past the end and the adapter throws, which
        // fails the test.
        while (!option.equals(dialog.getListView().getAdapter().getItem(item))) {
            item++;
        }
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
    }

    private List<Marker> markers() {
        return ((MapView) view(R.id.map_staff)).getMap().getMapScreenMarkers();
    }

    private Intent started() {
        // Each call takes the next intent off the queue, so repeated calls return the intents in
        // the order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void adminSeesFirstPageAndTheNextOnScrollingToTheEnd() throws Exception {
        openAndLoad("bob");
        assertEquals(View.VISIBLE, view(R.id.v_staff_filter).getVisibility());
        assertEquals("Alice Tan", name(0));
        assertEquals("Sales", ((TextView) cell(0).findViewById(R.id.tv_staff_position)).getText().toString());
        ImageView photo = (ImageView) cell(0).findViewById(R.id.img_staff_photo);
        // With this seed data the first cell gets the female placeholder photo.
        assertEquals(R.drawable.nophoto_female, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // Scrolling to index 17, the last cell of the first page, triggers the load of the next
        // page.
        grid().smoothScrollToPosition(17);
        await(() -> cells() > 18);
        assertEquals("Staff 16", name(cells() - 1));
    }

    @Test
    public void staffMemberSeesTheListWithoutFilters() throws Exception {
        openAndLoad("alice");
        // A non-admin gets no filter bar and the app uses the staff-level request action.
        assertEquals(View.GONE, view(R.id.v_staff_filter).getVisibility());
        assertEquals("viewStaffContact", tab.requestAction);
    }

    @Test
    public void searchByNameThenLeaveTheSearch() throws Exception {
        openAndLoad("alice");
        search("tan");
        await(() -> cells() == 1);
        assertEquals("Alice Tan", name(0));
        SearchView searchView = view(R.id.sv_staff);
        View close = searchView.findViewById(searchView.getResources().getIdentifier("search_close_btn", "id", "android"));
        // The first close click clears the query text, and the second, on an empty query, leaves
        // the search so the full list reloads.
        close.performClick();
        close.performClick();
        await(() -> cells() == 18);
        assertEquals("Bob Lim", name(1));
    }

    @Test
    public void adminFiltersByDepartmentBranchAndSection() throws Exception {
        openAndLoad("bob");
        choose(R.id.btn_staff_dept, "Sales");
        // Each filter narrows the result of the previous one, so the second check needs both the
        // department and the branch to match.
        await(() -> shownStaffAre(u -> u.department.equals("Sales")));
        choose(R.id.btn_staff_branch, "East");
        await(() -> shownStaffAre(u -> u.department.equals("Sales") && u.branch.equals("East")));
        assertEquals("East", text(R.id.btn_staff_branch));
        choose(R.id.btn_staff_section, "South");
        // No Sales staff in the East branch is in the South section, so the grid empties and the
        // footer shows the no-data text.
        await(() -> cells() == 0);
        assertEquals(tab.noDataText, ((TextView) tab.footerView.findViewById(R.id.tv_staff_pbtitlefooter)).getText().toString());
    }

    @Test
    public void tappedPersonShowsTheDetailPageAndBackReturns() throws Exception {
        openAndLoad("alice");
        // A click at index cells() lands on the footer, which must not open the detail page.
        grid().performItemClick(tab.footerView, cells(), cells());
        assertEquals(View.GONE, view(R.id.v_staffdetail_page).getVisibility());
        tapCell(3);
        assertEquals(View.VISIBLE, view(R.id.v_staffdetail_page).getVisibility());
        assertEquals(View.GONE, view(R.id.v_staff_listing).getVisibility());
        assertEquals("Dina Ross", text(R.id.val_staffdetail_fullname));
        assertEquals("East", text(R.id.val_staffdetail_branch));
        assertEquals("IT", text(R.id.val_staffdetail_department));
        assertEquals("South", text(R.id.val_staffdetail_section));
        assertEquals("0163334444", text(R.id.val_staffdetail_phone));
        assertEquals("dina@example.com", text(R.id.val_staffdetail_email));
        assertEquals("4 Lake View", text(R.id.val_staffdetail_address));
        // The done button hides the detail page and shows the listing again.
        click(R.id.btn_staffdetail_outsidedone);
        assertEquals(View.VISIBLE, view(R.id.v_staff_listing).getVisibility());
        assertEquals(View.GONE, view(R.id.v_staffdetail_page).getVisibility());
    }

    @Test
    public void detailCallsMessagesAndMailsThePerson() throws Exception {
        openAndLoad("alice");
        tapCell(1);
        click(R.id.img_staffdetail_phone);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0198765432", call.getDataString());
        click(R.id.img_staffdetail_message);
        // The SMS intent is wrapped in a chooser, and EXTRA_INTENT carries the inner intent.
        Intent sms = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0198765432", sms.getDataString());
        click(R.id.img_staffdetail_email);
        Intent chooser = started();
        assertEquals(tab.chooseEmailText, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // Cell 1 is Bob Lim, so the mail goes to his address.
        assertArrayEquals(new String[] {"bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void addressShowsOnTheMapAndBackGoesToDetailThenList() throws Exception {
        // The geocoder learns this place first, so the map page can resolve the person's address
        // to coordinates.
        DeviceGeocoder.addPlace("2 Side Road, Nanshan, Shenzhen", "Guangdong", "Shenzhen", "Nanshan", 22.54, 113.93);
        openAndLoad("alice");
        tapCell(1);
        click(R.id.img_staffdetail_address);
        assertEquals(View.VISIBLE, view(R.id.v_location_page).getVisibility());
        assertEquals(View.GONE, view(R.id.v_staffdetail_page).getVisibility());
        await(() -> !markers().isEmpty());
        Marker marker = markers().get(0);
        assertEquals(activity.getString(R.string.address), marker.getTitle());
        // Only the start and end of the snippet are checked, because the middle holds coordinates
        // formatted by the map code; the end carries the address text.
        assertTrue(marker.getSnippet(), marker.getSnippet().startsWith("\u7ecf\u7eac\u5ea6\u503c:")
                && marker.getSnippet().endsWith("\n\u4f4d\u7f6e\u63cf\u8ff0:2 Side Road, Nanshan, Shenzhen"));
        assertEquals(22.54, marker.getPosition().latitude, 1e-6);
        click(R.id.btn_location_back);
        assertEquals(View.VISIBLE, view(R.id.v_staffdetail_page).getVisibility());
        // Back from the detail page returns to the listing, after the location back button has
        // already returned to the detail page.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.v_staff_listing).getVisibility());
        assertEquals(View.GONE, view(R.id.v_staffdetail_page).getVisibility());
    }

    @Test
    public void searchMatchingNobodyShowsNoData() throws Exception {
        openAndLoad("alice");
        search("nobody");
        await(() -> cells() == 0);
        assertEquals(tab.noDataText, ((TextView) tab.footerView.findViewById(R.id.tv_staff_pbtitlefooter)).getText().toString());
        // The grid is disabled when empty, so the footer cannot be tapped.
        assertFalse(grid().isEnabled());
    }

    @Test
    public void timeoutOffersTryAgainForTheListAndForTheFilterOptions() throws Exception {
        openAndLoad("bob");
        // Waits until the app's worker is idle, so that stopping the server affects only the next
        // request.
        await(() -> !appThreadRunning());
        server.stop();
        search("tan");
        assertEquals(tab.timeoutMessage, awaitAlert());
        AlertDialog first = latestDialog();
        // Positive means try again. The retry times out too, so a new dialog appears, which
        // assertNotSame checks. Negative then gives up.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(tab.timeoutMessage, awaitAlert());
        assertNotSame(first, latestDialog());
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(R.id.btn_staff_branch);
        assertEquals(tab.timeoutMessage, awaitAlert());
        AlertDialog options = latestDialog();
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(tab.timeoutMessage, awaitAlert());
        assertNotSame(options, latestDialog());
        // The retried request is the branch options fetch, not the list.
        assertEquals("getBranch", tab.requestAction);
    }

    @Test
    public void unknownHostShowsCannotFindHost() throws Exception {
        // A host under the reserved .invalid domain never resolves.
        prefs.edit().putString("ip", "nohost.invalid").commit();
        open("alice");
        await(() -> tab.contactTask != null && tab.contactTask.getStatus() == AsyncTask.Status.FINISHED);
        boolean shown = false;
        // Every shown dialog is searched because the error may not be the latest one.
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            shown |= dialog.isShowing() && tab.cantFindHostText.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(shown);
        assertEquals(-1, cells());
    }

    @Test
    public void unavailableServiceShowsCannotConnect() throws Exception {
        openAndLoad("alice");
        await(() -> !appThreadRunning());
        // Marks this request action as unavailable on the server, so the next list request fails.
        server.data.put("unavailable", "viewStaffContact");
        search("tan");
        assertEquals(tab.cantConnectText, awaitAlert());
    }

    @Test
    public void choosingAllWithNoStoredMatchEmptiesTheGrid() throws Exception {
        openAndLoad("bob");
        search("Staff 16");
        await(() -> cells() == 1);
        choose(R.id.btn_staff_branch, tab.allText);
        // Checked without waiting: choosing All with nothing stored for the current search empties
        // the grid at once.
        assertEquals(0, cells());
    }

    @Test
    public void failedPageLoadsLeaveNoLoadingState() throws Exception {
        openAndLoad("bob");
        await(() -> !appThreadRunning());
        // Only the admin list action fails, so the next-page load and the later search both hit
        // the error.
        server.data.put("unavailable", "adminViewStaffContact");
        grid().smoothScrollToPosition(17);
        assertEquals(tab.cantConnectText, awaitAlert());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        search("tan");
        assertEquals(tab.cantConnectText, awaitAlert());
        // After both failures, the progress view must be hidden again.
        assertEquals(View.GONE, view(R.id.v_staff_pb).getVisibility());
    }
}
