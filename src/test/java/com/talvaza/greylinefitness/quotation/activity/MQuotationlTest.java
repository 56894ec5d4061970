/*
 * Robolectric tests drive the MQuotationl bill list screen against a live backend reached through
 * the inherited http helper. Each test first posts bills with addBill, then opens the activity
 * with open(). It waits with waitForCount until the refresh spinner has stopped and the count
 * label matches, and then checks the rows, toasts or started intents. The only state shared
 * between tests is the "Quotation" preference written before each one. Clicks that raise a
 * confirmation dialog must be followed by confirm() before the test waits on the result.
 */
package com.talvaza.greylinefitness.quotation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.bill.activity.VBill;
import com.talvaza.greylinefitness.quotation.editquotation.EBill;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MQuotationlTest extends BackendTest {

    /**
     * Product lines are "~"-separated fields, and each line ends with "|". Concatenating two
     * constants, as the duplicate test does, therefore gives a two-line product list.
     */
    private static final String TREADMILL_X2 = "Motorised Treadmill~TRD01~85000~2~85000~2.5 HP motor, speed 1-16 km/h"
            + "~treadmill.jpg~1~GT-100~4~2026-05-20|";
    private static final String ELLIPTICAL_X1 = "Elliptical Cross Trainer~ELP03~56000~1~56000~Front drive, 16 levels"
            + "~elliptical.jpg~3~GE-300~2~2026-05-20|";

    @Before
    public void fromHomeTile() {
        // commit() writes synchronously, so the preference is already stored when a test's open()
        // creates the activity.
        app.getSharedPreferences("Quotation", Context.MODE_PRIVATE).edit().putString("quotation", "Quotation").commit();
    }

    /** Posts add_bill.php as the app does and answers the new bill's id (seeded user N is in organisation N). */
    private String addBill(String uId, String status, String name, String products) throws Exception {
        // Only the name and product list are URL-encoded, since they hold spaces and separators.
        // The total is fixed at 170000, which the list later shows as "170,000".
        String form = "status=" + status + "&u_id=" + uId + "&cli_name=" + enc(name) + "&cli_phone_no=9820012345"
                + "&quo_date=2026-05-20&quo_delivery_date=2026-05-30&prodDetails="
                + enc(products) + "&quo_total=170000&org_id=" + uId;
        // The backend answers with JSON, and its "id" is returned so tests can delete, edit or
        // compare that exact bill.
        return new JSONObject(http("add_bill.php", form)).getString("id");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private MQuotationl open() {
        // setup() takes the activity through create, start and resume, so its first load has
        // already been requested when this returns.
        return Robolectric.buildActivity(MQuotationl.class).setup().get();
    }

    /** Waits until the list has stopped loading and shows the count. */
    private static void waitForCount(MQuotationl list, int count) {
        SwipeRefreshLayout refresh = list.findViewById(R.id.s_refresh_layout);
        TextView tvCount = list.findViewById(R.id.tv_count);
        // Both conditions are needed. After a reload with an unchanged count, the label already
        // matches while the spinner is still running, so checking the text alone would return too
        // early.
        waitFor(() -> !refresh.isRefreshing() && tvCount.getText().toString().equals("Result (" + count + ")"));
    }

    /** The customer names the rows show, top to bottom. */
    private static List<String> names(MQuotationl list, int rvId) {
        RecyclerView rv = list.findViewById(rvId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The prefix is stripped so tests compare bare names, which the rows show in upper
            // case.
            names.add(((TextView) row(rv, i).findViewById(R.id.quo_hist_line_2)).getText().toString()
                    .replace("Customer Name : ", ""));
        }
        return names;
    }

    /** Scrolls to the last row and lets the list's 3000 ms load-more delay pass. */
    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Idling four seconds of main-looper time outlasts the 3000 ms delay, so the next page
        // request has been made before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** What a finished pull does: SwipeRefreshLayout calls its refresh listener (its view animation won't end here). */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        // The private listener is read by reflection and called directly. The spinner's release
        // animation never finishes under Robolectric, so a real gesture would not reach it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This presses the positive button of the most recently shown alert dialog, so it must
        // follow the click that opened that dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper before the caller begins
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsByFilterPagesOnScrollAndRefreshesOnPull() throws Exception {
        // With 51 unbooked bills, a first page of 50 leaves exactly one row for the second page.
        // The booked bill must stay out of this tab.
        for (int i = 0; i < 51; i++) {
            addBill("1", "unbook", "Buyer " + i, TREADMILL_X2);
        }
        addBill("1", "book", "Booked Buyer", TREADMILL_X2);
        MQuotationl list = open();
        waitForCount(list, 50);
        RecyclerView rv = list.findViewById(R.id.list_rec_view);
        assertEquals(50, rv.getAdapter().getItemCount());

        scrollToEnd(rv);
        waitForCount(list, 51);
        assertEquals(51, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        // The second scroll finds no more rows, which the screen reports with a toast while the
        // count stays at 51.
        waitFor(() -> "Loading data completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(51, rv.getAdapter().getItemCount());

        addBill("1", "unbook", "Buyer 51", ELLIPTICAL_X1);
        // The pull reloads from page one, which resets the count to 50. The newest bill, Buyer 51,
        // now comes first, and scrolling brings the total to 52.
        pullDown(list.findViewById(R.id.s_refresh_layout));
        waitForCount(list, 50);
        assertEquals("Customer Name : BUYER 51", ((TextView) row(rv, 0).findViewById(R.id.quo_hist_line_2)).getText().toString());
        scrollToEnd(rv);
        waitForCount(list, 52);

        list.findViewById(R.id.rb_booked).performClick();
        waitForCount(list, 1);
        assertEquals(Arrays.asList("BOOKED BUYER"), names(list, R.id.list_rec_view));
        // No bill for this user is deleted, so this tab reports "No Data Found!" and a count of 0.
        list.findViewById(R.id.rb_deleted).performClick();
        waitFor(() -> "No Data Found!".equals(ShadowToast.getTextOfLatestToast()));
        waitForCount(list, 0);
    }

    // A row shows its own bill's total; reloads add no request threads; a refused load is asked for once.
    @Test
    public void rowsShowTheirOwnTotalAndReloadsKeepOneQueueAndARefusedLoadEnds() throws Exception {
        String noTotal = addBill("1", "unbook", "Anil", TREADMILL_X2);
        // Blanking quo_total on Anil's bill leaves that bill without a total. Bharat is newer and
        // shows in row 0 with 170,000, while Anil's row in row 1 shows 0.
        http("edit_bill.php", "id=" + noTotal + "&quo_total=&prodDetails=" + enc(TREADMILL_X2));
        addBill("1", "unbook", "Bharat", TREADMILL_X2);
        MQuotationl list = open();
        waitForCount(list, 2);
        RecyclerView rv = list.findViewById(R.id.list_rec_view);
        assertEquals("PI Items : 1, PI Amount : 170,000", ((TextView) row(rv, 0).findViewById(R.id.quo_hist_line_5)).getText().toString());
        assertEquals("PI Items : 1, PI Amount : 0", ((TextView) row(rv, 1).findViewById(R.id.quo_hist_line_5)).getText().toString());

        SwipeRefreshLayout refresh = list.findViewById(R.id.s_refresh_layout);
        // Three pulls must leave the Volley thread count unchanged, so each reload reuses the one
        // request queue.
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            pullDown(refresh);
            waitForCount(list, 2);
        }
        assertEquals(threads, volleyThreads());

        // Once manage_bill.php is refused, the pull must send exactly one request and then end
        // with the spinner stopped and the no-data toast.
        AtomicInteger calls = refuse("manage_bill.php");
        pullDown(refresh);
        askedOnce(calls);
        waitFor(() -> !refresh.isRefreshing() && "No Data Found!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchesByKeywordAfterTypingStopsAndClearingReturnsToTheList() throws Exception {
        addBill("1", "unbook", "Anil Pednekar", TREADMILL_X2);
        addBill("1", "unbook", "Bharat Mehta", TREADMILL_X2);
        addBill("1", "unbook", "Anita Rao", TREADMILL_X2);
        MQuotationl list = open();
        waitForCount(list, 3);

        ((EditText) list.findViewById(R.id.ed_search)).setText("ani");
        // "ani" matches Anil Pednekar and Anita Rao but not Bharat. The newer Anita comes first,
        // and the matches appear in the separate search list.
        waitForCount(list, 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.src_rec_view).getVisibility());
        assertEquals(Arrays.asList("ANITA RAO", "ANIL PEDNEKAR"), names(list, R.id.src_rec_view));

        // A keyword that matches nothing shows no rows.
        ((EditText) list.findViewById(R.id.ed_search)).setText("zzz");
        waitForCount(list, 0);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.src_rec_view)).getAdapter().getItemCount());

        ((EditText) list.findViewById(R.id.ed_search)).setText("");
        // Clearing the keyword shows all three bills again in the main list.
        waitForCount(list, 3);
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_rec_view).getVisibility());
    }

    @Test
    public void sortMenuOrdersTheListAndTheOrderIsKept() throws Exception {
        addBill("1", "unbook", "Chetan", TREADMILL_X2);
        addBill("1", "unbook", "Anil", TREADMILL_X2);
        addBill("1", "unbook", "Bharat", TREADMILL_X2);
        MQuotationl list = open();
        waitForCount(list, 3);
        // The default order is newest first, the reverse of the order the bills were posted.
        assertEquals(Arrays.asList("BHARAT", "ANIL", "CHETAN"), names(list, R.id.list_rec_view));

        // A bare MenuBuilder lets the test inflate the options menu without an action bar. The
        // sort choices sit in the submenu of the first item.
        Menu menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        MenuItem byNameDesc = null;
        for (int i = 0; i < menu.getItem(0).getSubMenu().size(); i++) {
            if (menu.getItem(0).getSubMenu().getItem(i).getTitle().toString().equals("Buyer Name Desc")) {
                byNameDesc = menu.getItem(0).getSubMenu().getItem(i);
            }
        }
        assertNotNull(byNameDesc);
        assertTrue(list.onOptionsItemSelected(byNameDesc));
        waitForCount(list, 3);
        assertEquals(Arrays.asList("CHETAN", "BHARAT", "ANIL"), names(list, R.id.list_rec_view));

        MQuotationl reopened = open();
        waitForCount(reopened, 3);
        // A fresh activity still shows the descending-name order, so the sort choice outlives the
        // activity that made it.
        assertEquals(Arrays.asList("CHETAN", "BHARAT", "ANIL"), names(reopened, R.id.list_rec_view));
    }

    @Test
    public void deletedBillLeavesTheListAndShowsUnderDeletedAlsoAfterReopening() throws Exception {
        addBill("1", "unbook", "Anil", TREADMILL_X2);
        addBill("1", "unbook", "Bharat", TREADMILL_X2);
        // Chetan's bill belongs to user 2 and is deleted straight through the backend. It never
        // appears in user 1's main list, so the count is 2.
        String other = addBill("2", "unbook", "Chetan", TREADMILL_X2);
        http("delete_bill.php", "delete=" + other);
        MQuotationl list = open();
        waitForCount(list, 2);

        RecyclerView rv = list.findViewById(R.id.list_rec_view);
        // Rows are newest first, so row 1 is Anil.
        row(rv, 1).findViewById(R.id.lin_delete).performClick();
        confirm();
        waitForCount(list, 1);
        assertEquals(Arrays.asList("BHARAT"), names(list, R.id.list_rec_view));

        list.findViewById(R.id.rb_deleted).performClick();
        waitForCount(list, 2);
        List<String> trash = names(list, R.id.list_rec_view);
        // The deleted tab is expected to list Chetan's bill ahead of Anil's, even though Chetan's
        // belongs to user 2.
        assertEquals(Arrays.asList("CHETAN", "ANIL"), trash);
        View deleted = row(rv, 0);
        // Deleted rows relabel the view action as "Restore" and hide the delete control.
        assertEquals("Restore", ((TextView) deleted.findViewById(R.id.tv_view)).getText().toString());
        assertEquals(View.GONE, deleted.findViewById(R.id.lin_delete).getVisibility());

        MQuotationl reopened = open();
        // The main list would show 1 row here, so a count of 2 proves the reopened screen keeps
        // the deleted tab.
        waitForCount(reopened, 2);
        assertEquals(trash, names(reopened, R.id.list_rec_view));
    }

    @Test
    public void duplicatePostsANewBillWithTheSameProducts() throws Exception {
        String id = addBill("1", "unbook", "Anil", TREADMILL_X2 + ELLIPTICAL_X1);
        MQuotationl list = open();
        waitForCount(list, 1);

        row(list.findViewById(R.id.list_rec_view), 0).findViewById(R.id.lin_duplicate).performClick();
        confirm();
        waitForCount(list, 2);
        // The copy's id is expected to be one above the original's. The duplicate toast and the
        // row label, with its "-v1" suffix, both carry it.
        String copy = String.valueOf(Integer.parseInt(id) + 1);
        assertEquals("PI #" + copy + " has been created successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(copy + "-v1", ((TextView) row(list.findViewById(R.id.list_rec_view), 0)
                .findViewById(R.id.quo_hist_line_1)).getText().toString());

        JSONArray original = new JSONArray(http("bill_product.php?quo_id=" + id, null));
        JSONArray copied = new JSONArray(http("bill_product.php?quo_id=" + copy, null));
        assertEquals(2, copied.length());
        for (int i = 0; i < 2; i++) {
            // Each of the two product lines is compared field by field, by position, between the
            // original bill and the copy.
            for (String key : Arrays.asList("quo_p_id", "quo_p_name", "quo_p_quty", "quo_p_sell_price", "quo_p_description")) {
                assertEquals(key, original.getJSONObject(i).getString(key), copied.getJSONObject(i).getString(key));
            }
        }
    }

    // Job 7: the elliptical has no stock today, so the copy's line posts a shortfall of one.
    @Test
    public void duplicatePostsALineShortOfStockWithItsShortfall() throws Exception {
        addBill("1", "unbook", "Anil", ELLIPTICAL_X1);
        // The canned reply stops the copy from being stored, and the returned list collects each
        // posted add_bill.php body for the assertion below.
        List<String> posted = answer("add_bill.php", "{\"error\":\"false\",\"msg\":\"\",\"id\":\"102\"}");
        MQuotationl list = open();
        waitForCount(list, 1);

        row(list.findViewById(R.id.list_rec_view), 0).findViewById(R.id.lin_duplicate).performClick();
        confirm();
        waitFor(() -> posted.size() == 1);
        // In ELLIPTICAL_X1 the field after GE-300 is 2. The copy must post -1 in that place.
        assertTrue(posted.get(0).contains("~GE-300~-1~"));
    }

    @Test
    public void refusedDuplicateIsPostedOnce() throws Exception {
        addBill("1", "unbook", "Anil", TREADMILL_X2);
        MQuotationl list = open();
        waitForCount(list, 1);
        // Refusing add_bill.php here leaves the seeded bill in place and makes only the duplicate
        // post fail.
        AtomicInteger calls = refuse("add_bill.php");

        row(list.findViewById(R.id.list_rec_view), 0).findViewById(R.id.lin_duplicate).performClick();
        confirm();
        askedOnce(calls);
        Dialog generating = ShadowDialog.getLatestDialog();
        // The progress dialog must close after the single refused post instead of waiting for a
        // retry.
        waitFor(() -> !generating.isShowing());
        // Page one of user 1's unbooked bills still holds only the original, so no copy was
        // stored.
        assertEquals(1, new JSONArray(http("manage_bill.php?u_id=1&type=unbook&page=1", null)).length());
    }

    @Test
    public void viewAndEditOpenTheBill() throws Exception {
        String id = addBill("1", "unbook", "Anil", TREADMILL_X2);
        MQuotationl list = open();
        waitForCount(list, 1);
        RecyclerView rv = list.findViewById(R.id.list_rec_view);

        row(rv, 0).findViewById(R.id.lin_view).performClick();
        // Each click starts one activity, and that intent carries the bill's id as the "billId"
        // extra.
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(VBill.class.getName(), view.getComponent().getClassName());
        assertEquals(id, view.getStringExtra("billId"));

        row(rv, 0).findViewById(R.id.lin_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EBill.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("billId"));
    }
}
