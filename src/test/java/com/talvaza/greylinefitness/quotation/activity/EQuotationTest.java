/*
 * Drives the new quotation screen under Robolectric against the local HTTP backend that
 * BackendTest provides, and checks what lands in the ItemPreference cart, in the screen's views
 * and in stored bills. Helpers open the screen and wait for its first data, add products through
 * the Add popup, and read back cart ids, view texts and shown dialogs. Other helpers reshape the
 * backend: they seed extra catalogue rows, hold back one search answer, or refuse an endpoint
 * while counting its calls. Answers arrive on background threads, so tests poll with waitFor or
 * sleep and then idle the main looper before asserting.
 */
package com.talvaza.greylinefitness.quotation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.eqp.anupfitness.R;
import com.suke.widget.SwitchButton;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.bill.activity.VBill;
import com.talvaza.greylinefitness.item.activity.SProduct;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendStub;

/** Jobs 12-18: the new quotation screen's cart, its helpers, the totals and the three ways to save. */
public class EQuotationTest extends BackendTest {

    /**
     * Uses the same dd/MM/yyyy pattern as getItemCurDate, so a line added today compares equal to
     * it.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    /** Opens the screen as the list's "new" button does and waits for the organisation and the products. */
    private EQuotation open() {
        // Eight is today's catalogue size before stockTheCatalogue adds rows; the first test's
        // "Result (8)" agrees.
        return open(8);
    }

    private EQuotation open(int products) {
        EQuotation q = Robolectric.buildActivity(EQuotation.class).setup().get();
        // The serial field reads "001" until the opening requests answer, as the
        // refused-organisation test shows by still finding "001". Waiting on it and on the product
        // count makes sure both first loads are in before a test touches the screen.
        waitFor(() -> !text(q, R.id.bl_sr_num).equals("001") && q.mPrdAList.size() == products);
        return q;
    }

    /** Gives the stand-in's catalogue 50 more products (copies of the treadmill), so that its lists page on. */
    @SuppressWarnings("unchecked")
    private void stockTheCatalogue() throws Exception {
        // seed is private, so it is reached by reflection; it maps a table name to its rows, and
        // rows added to it are what the backend then lists.
        Field seed = BackendStub.class.getDeclaredField("seed");
        seed.setAccessible(true);
        List<Map<String, String>> products = ((Map<String, List<Map<String, String>>>) seed.get(backend)).get("product");
        // Ids 101 to 150 add 50 rows to today's eight. Callers then open with open(50), so the
        // list holds 50 of the 58 and a further page is left to fetch when a list scrolls to its
        // end.
        for (int id = 101; id <= 150; id++) {
            // Each copy is a new map built from row 0, so setting its id leaves the original row
            // unchanged.
            Map<String, String> copy = new LinkedHashMap<>(products.get(0));
            copy.put("id", "" + id);
            products.add(copy);
        }
    }

    /**
     * Answers product_by_date.php searches for two keywords with the stand-in's own answers, holding
     * the first keyword's answer back until the returned latch opens.
     */
    private CountDownLatch holdSearch(String held, String other) throws Exception {
        // Both answers are fetched through the normal handler before it is replaced below, so the
        // held reply and the prompt one carry the backend's real results for today, page 1.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        byte[] late = http("product_by_date.php?date=" + day + "&page=1&keyword=" + held, null).getBytes(StandardCharsets.UTF_8);
        byte[] now = http("product_by_date.php?date=" + day + "&page=1&keyword=" + other, null).getBytes(StandardCharsets.UTF_8);
        CountDownLatch open = new CountDownLatch(1);
        // Each exchange is answered on its own thread, so a held request cannot block the later
        // one. Any query whose text lacks "keyword=" plus the held word gets the other keyword's
        // answer, whatever it asked for.
        server().createContext("/api/product_by_date.php", ex -> new Thread(() -> {
            try {
                boolean hold = ex.getRequestURI().getQuery().contains("keyword=" + held);
                if (hold) {
                    // The wait gives up after ten seconds, so a test that never counts the latch
                    // down still gets its answer instead of a parked thread.
                    open.await(10, TimeUnit.SECONDS);
                }
                byte[] body = hold ? late : now;
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start());
        return open;
    }

    /** Adds a line and right-swipes it, as job 15 does, and opens the product screen the swipe asks for. */
    private SProduct openProductScreen(EQuotation q) throws Exception {
        // Under Robolectric the swipe's startActivityForResult is only recorded. Its intent is
        // taken and used to build SProduct, so the screen gets the same extras the quotation
        // screen put in.
        addProducts(q, 0, 2);
        swipe(cartList(q), 0, ItemTouchHelper.RIGHT);
        Intent pick = shadowOf(q).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SProduct.class, pick).setup().get();
    }

    /** Lets a refused request's error reach the main looper; a request asked again would be counted meanwhile. */
    private static void settle() throws InterruptedException {
        // The real sleep lets network threads finish and post; idle then runs what they posted. A
        // retry, had one been sent, is therefore counted before the caller reads its counter.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks every dialog shown so far, not only the latest, so a dialog opened after the wait
     * cannot hide a ProgressDialog that is still up.
     */
    private static boolean aWaitIsShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks up through the decor view, so ids anywhere in the activity's window are found.
     */
    private static String text(EQuotation q, int id) {
        return text(q.getWindow().getDecorView(), id);
    }

    /**
     * Advances the main looper's clock and runs what falls due, with no real waiting; background
     * threads still need real time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A null from fetchAllItemData counts as an empty cart, so cart().size() reads 0 instead of
     * throwing.
     */
    private List<PItemModel> cart() {
        List<PItemModel> items = new ItemPreference().fetchAllItemData(app);
        return items == null ? new ArrayList<>() : items;
    }

    /** Taps "Add" to open the product popup on the delivery date. */
    private View openProductPopup(EQuotation q) {
        // The 200 ms of looper time lets the popup show before the application's latest popup is
        // taken; assertTrue fails early if the tap opened none.
        click(q.getWindow().getDecorView(), R.id.add_item);
        idleFor(200);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Adds products through the popup: each pair is a row of the full list and the quantity wanted. */
    private void addProducts(EQuotation q, int... rowAndQty) {
        // The Add tap puts the row at a count of 0, and each plus adds one. The first test shows
        // this: Add, three plus and one minus end at 2. So the pair (0, 2) stores two of row 0.
        View popup = openProductPopup(q);
        RecyclerView all = popup.findViewById(R.id.all_recycler_view);
        for (int i = 0; i < rowAndQty.length; i += 2) {
            View r = row(all, rowAndQty[i]);
            click(r, R.id.item_dis_quantity);
            for (int n = 0; n < rowAndQty[i + 1]; n++) {
                click(r, R.id.item_inc_quantity);
            }
        }
        // Dismissing and idling lets the screen rebuild its cart list from what was stored.
        // Closing the popup also readies the barcode scanner, which the camera test relies on.
        latestPopup().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView cartList(EQuotation q) {
        return q.findViewById(R.id.recycler_view);
    }

    /**
     * Joins stored item ids in stored order, for example "1,7,5", so order checks compare one
     * string.
     */
    private String cartIds() {
        StringBuilder ids = new StringBuilder();
        for (PItemModel item : cart()) {
            ids.append(ids.length() > 0 ? "," : "").append(item.getItemId());
        }
        return ids.toString();
    }

    /**
     * Walks the wrapper chain from a context down through its base contexts until it meets the
     * target or runs out. A dialog's context is normally a theme wrapper around the activity, so
     * plain equality would miss the match.
     */
    private static boolean contextLeadsTo(Context context, Context target) {
        for (Context c = context; c != null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null) {
            if (c == target) {
                return true;
            }
        }
        return false;
    }

    /** Books a bill for another customer directly at the backend: quantity of one product today. */
    private void bookElsewhere(String productId, String qty) throws Exception {
        // add_bill takes dates as yyyy-MM-dd, unlike the cart's dd/MM/yyyy.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // One prodDetails line: fields joined by tildes and ended with a bar. Only the quantity,
        // the product id and the date change between calls.
        String line = "Product~C~1000~" + qty + "~1000~~p.jpg~" + productId + "~M~0~" + today + "|";
        // Posted with status=book, so the quantity counts against the product's stock today. Made
        // before the screen saves anything, this bill takes id 101, and the screen's next bill
        // gets 102.
        http("add_bill.php", "status=book&u_id=1&org_id=1&cli_name=Power+House+Gym&quo_date=" + today
                + "&prodDetails=" + URLEncoder.encode(line, "UTF-8"));
    }

    /**
     * manage_bill answers an array. An empty one means no such bill and is returned as null, so
     * tests can assert that no second bill was saved.
     */
    private JSONObject storedBill(String id) throws Exception {
        JSONArray bills = new JSONArray(http("manage_bill.php?id=" + id, null));
        return bills.length() == 0 ? null : bills.getJSONObject(0);
    }

    // Job 12: browse the day's products, add and change quantities, search, all kept in "Item".
    @Test
    public void productsAreAddedFromThePopupIntoTheItemPreferences() {
        EQuotation q = open();
        View popup = openProductPopup(q);
        // The count heading reflects the full list before any search.
        assertEquals("Result (8)", text(popup, R.id.tv_count));
        RecyclerView all = popup.findViewById(R.id.all_recycler_view);
        View treadmill = row(all, 0);
        assertEquals("Motorised Treadmill", text(treadmill, R.id.item_title));
        assertEquals("Add", text(treadmill, R.id.item_dis_quantity));

        // Add, then plus three times and minus once: 0 + 3 − 1 = 2.
        click(treadmill, R.id.item_dis_quantity);
        click(treadmill, R.id.item_inc_quantity);
        click(treadmill, R.id.item_inc_quantity);
        click(treadmill, R.id.item_inc_quantity);
        click(treadmill, R.id.item_dec_quantity);
        assertEquals("2", text(treadmill, R.id.item_dis_quantity));

        ((EditText) popup.findViewById(R.id.search_item)).setText("bench");
        // Search results go to their own list; the full list stays as it was.
        RecyclerView found = popup.findViewById(R.id.filt_recycler_view);
        // The keyword is searched over the network, so the heading is polled until the answer
        // shows.
        waitFor(() -> text(popup, R.id.tv_count).equals("Result (1)"));
        View bench = row(found, 0);
        assertEquals("Flat Incline Decline Bench", text(bench, R.id.item_title));
        click(bench, R.id.item_dis_quantity);
        click(bench, R.id.item_inc_quantity);

        // The cart keeps lines in the order they were added, with the list price and today's date.
        // The bench is product 7.
        List<PItemModel> items = cart();
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).getItemId());
        assertEquals("2", items.get(0).getItemQty());
        assertEquals("85000", items.get(0).getItemSPrice());
        assertEquals(TODAY, items.get(0).getItemCurDate());
        assertEquals("7", items.get(1).getItemId());
        assertEquals("1", items.get(1).getItemQty());

        // The screen's cart list is only rebuilt once the popup is closed.
        latestPopup().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = cartList(q);
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("Flat Incline Decline Bench (GF-700)", text(row(lines, 1), R.id.item_title));
        // 2 × 85,000 + 1 × 18,000 = 188,000, shown with thousands separators.
        assertEquals("188,000", text(q, R.id.subtotal_price));
    }

    // Job 12: a refused next page and a refused search are asked for once, and each ends its wait.
    @Test
    public void aRefusedPageAndSearchOfThePopupAreAskedForOnce() throws Exception {
        stockTheCatalogue();
        EQuotation q = open(50);
        // Refused only after opening, so the first page loads and only later requests are counted.
        AtomicInteger calls = refuse("product_by_date.php");
        View popup = openProductPopup(q);
        RecyclerView all = popup.findViewById(R.id.all_recycler_view);
        // Scrolling to the 50th row and binding it asks for the next page.
        all.scrollToPosition(49);
        row(all, 49);
        // Five seconds of looper time gives any retry room to fall due before the count is
        // checked.
        idleFor(5000);
        askedOnce(calls);
        assertEquals("Loading data completed", ShadowToast.getTextOfLatestToast());

        ((EditText) popup.findViewById(R.id.search_item)).setText("bench");
        // The search is the second refused call; settle then shows that no third call follows.
        waitFor(() -> calls.get() > 1);
        settle();
        assertEquals(2, calls.get());
        // A refused search hides the progress bar and leaves an empty result instead of a lasting
        // spinner.
        assertEquals(View.GONE, popup.findViewById(R.id.pbar).getVisibility());
        assertEquals("Result (0)", text(popup, R.id.tv_count));
    }

    // Job 12: the answer to an earlier keyword that comes after a later keyword's stays out of its results.
    @Test
    public void anEarlierKeywordsLateAnswerStaysOutOfThePopupsResults() throws Exception {
        EQuotation q = open();
        // Only "bike" is held, so the "bench" answer returns at once.
        CountDownLatch bikes = holdSearch("bike", "bench");
        View popup = openProductPopup(q);
        EditText key = popup.findViewById(R.id.search_item);
        key.setText("bike");
        // While the "bike" answer is held, the heading shows zero results.
        waitFor(() -> text(popup, R.id.tv_count).equals("Result (0)"));
        key.setText("bench");
        waitFor(() -> text(popup, R.id.tv_count).equals("Result (1)"));
        // The old answer is released only after the newer results are on screen; the sleep and
        // idle let it arrive and be delivered before the checks.
        bikes.countDown();
        Thread.sleep(500);
        idleFor(100);
        RecyclerView found = popup.findViewById(R.id.filt_recycler_view);
        assertEquals("Result (1)", text(popup, R.id.tv_count));
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Flat Incline Decline Bench", text(row(found, 0), R.id.item_title));
    }

    // Job 12: closing the popup readies the barcode scanner, which opens the camera; the screen
    // gives the camera back when it goes.
    @Test
    public void theCameraOpenedForScanningIsReleasedWithTheScreen() {
        // The controller is kept so the test can drive the screen's lifecycle to the end.
        ActivityController<EQuotation> screen = Robolectric.buildActivity(EQuotation.class).setup();
        EQuotation q = screen.get();
        waitFor(() -> q.mPrdAList.size() == 8);
        // Closing the popup inside addProducts is what opens the camera.
        addProducts(q, 0, 1);
        Camera camera = q.mCamera;
        assertNotNull(camera);
        // Paused, stopped and destroyed in the system's order; the assertion holds whichever step
        // releases the camera.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    // Job 13: a line's quantity and price, its own delivery date, and swipe to delete with undo.
    @Test
    public void cartLinesAreEditedDatedAndSwipedAway() throws Exception {
        EQuotation q = open();
        // Rows 0 and 6 are products 1 and 7, two of the first and one of the second.
        addProducts(q, 0, 2, 6, 1);
        RecyclerView lines = cartList(q);
        View line = row(lines, 0);
        ((EditText) line.findViewById(R.id.ed_qty)).setText("5");
        ((EditText) line.findViewById(R.id.ed_price)).setText("80000");
        // 5 typed, then one plus, gives 6; the typed price is kept.
        click(line, R.id.item_inc_quantity);
        assertEquals("6", cart().get(0).getItemQty());
        assertEquals("80000", cart().get(0).getItemSPrice());
        // 6 × 80,000 + 18,000 = 498,000.
        assertEquals("498,000", text(q, R.id.subtotal_price));

        // Six asked for and six in stock today: the line may move to a day after the next arrival.
        click(line, R.id.lin_nxt_stock);
        pickDate(2027, 1, 20);
        assertEquals("20/01/2027", cart().get(0).getItemCurDate());
        // The new date's stock arrives over the network, so it is awaited before the line's text
        // is read.
        waitFor(() -> "16".equals(cart().get(0).getItemCurStock()));
        assertEquals("20-Jan-2027 : 16", text(row(cartList(q), 0), R.id.item_cur_stock));

        // A left swipe deletes the first line from the cart and from the list.
        swipe(cartList(q), 0, ItemTouchHelper.LEFT);
        assertEquals("7", cartIds());
        assertEquals(1, cartList(q).getAdapter().getItemCount());
        assertEquals("18,000", text(q, R.id.subtotal_price));
        // The line that moved up writes to its own stored entry.
        ((EditText) row(cartList(q), 0).findViewById(R.id.ed_qty)).setText("2");
        assertEquals("2", cart().get(0).getItemQty());
        // The undo action lives in the Snackbar the delete shows.
        View undo = q.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(undo);
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cartList(q).getAdapter().getItemCount());
        assertEquals("1,7", cartIds());
        // 6 × 80,000 + 2 × 18,000 = 516,000: the restored line keeps its edits, and the bench
        // keeps its new quantity.
        assertEquals("516,000", text(q, R.id.subtotal_price));
    }

    // Job 14: the stock outlook and sale history sheet of a product, and its photos.
    @Test
    public void aLongPressShowsStockOutlookAndHistoryAndTheIconThePhotos() throws Exception {
        // Booked before opening, so today's stock and the sale history already include it.
        bookElsewhere("1", "2");
        EQuotation q = open();
        View popup = openProductPopup(q);
        View treadmill = row(popup.findViewById(R.id.all_recycler_view), 0);
        treadmill.findViewById(R.id.lin_main).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Motorised Treadmill (GT-100)", ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString());
        // The six in stock today less the two just booked gives 4.
        assertEquals("4", ((TextView) sheet.findViewById(R.id.tv_cur_stock)).getText().toString());
        assertEquals("15-Jan-2027", ((TextView) sheet.findViewById(R.id.tv_nxt_date)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.lin_nxt).getVisibility());
        RecyclerView history = sheet.findViewById(R.id.recycler_view);
        // The history is fetched after the sheet opens, so its adapter may be absent at first.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        View sale = row(history, 0);
        assertEquals("Power House Gym", text(sale, R.id.tv_sell_client));
        // 101 is the bill bookElsewhere made.
        assertEquals("101", text(sale, R.id.tv_sell_pi));
        assertEquals("2", text(sale, R.id.tv_sell_qty));

        ViewPager photos = treadmill.findViewById(R.id.viewPager);
        assertEquals(3, photos.getAdapter().getCount());
        // Tapping the icon opens the vertical photo view.
        click(treadmill, R.id.item_icon);
        assertEquals(View.VISIBLE, treadmill.findViewById(R.id.l_icon_vertical).getVisibility());
    }

    // Job 14: a refused sale history, of a product or of a cart line, is asked for once and its wait closes.
    @Test
    public void aRefusedHistoryIsAskedForOnceAndItsWaitCloses() throws Exception {
        EQuotation q = open();
        // A cart line is added first so there is a line to long-press later.
        addProducts(q, 0, 1);
        AtomicInteger calls = refuse("product_bs_history.php");
        View popup = openProductPopup(q);
        row(popup.findViewById(R.id.all_recycler_view), 0).findViewById(R.id.lin_main).performLongClick();
        // The wait is up while the history request is out, and it must close once the request is
        // refused.
        assertTrue(aWaitIsShowing());
        askedOnce(calls);
        assertTrue(!aWaitIsShowing());

        latestPopup().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The cart line's long press is a separate request path, counted as the second call.
        row(cartList(q), 0).findViewById(R.id.lin_main).performLongClick();
        assertTrue(aWaitIsShowing());
        waitFor(() -> calls.get() > 1);
        settle();
        assertEquals(2, calls.get());
        assertTrue(!aWaitIsShowing());
    }

    // Job 15: a right swipe opens the product screen; a searched product's
    // history opens on the product screen itself; the picked product replaces the line.
    @Test
    public void aRightSwipeReplacesTheLinesProduct() throws Exception {
        EQuotation q = open();
        addProducts(q, 0, 2);
        swipe(cartList(q), 0, ItemTouchHelper.RIGHT);
        Intent pick = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(SProduct.class.getName(), pick.getComponent().getClassName());

        SProduct sp = Robolectric.buildActivity(SProduct.class, pick).setup().get();
        ((EditText) sp.findViewById(R.id.search_item)).setText("bike");
        waitFor(() -> text(sp.getWindow().getDecorView(), R.id.tv_count).equals("Result (1)"));
        View bike = row(sp.findViewById(R.id.filt_recycler_view), 0);
        bike.findViewById(R.id.lin_main).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet is built on the product screen's context, not the quotation screen's.
        assertTrue(contextLeadsTo(sheet.getContext(), sp));
        sheet.dismiss();

        // Add picks the bike as the replacement.
        click(bike, R.id.item_dis_quantity);
        sp.onBackPressed();
        // Under Robolectric a result is not routed back by itself, so SProduct's result is handed
        // to the quotation screen here.
        shadowOf(q).receiveResult(pick, shadowOf(sp).getResultCode(), shadowOf(sp).getResultIntent());
        PItemModel line = cart().get(0);
        // The product becomes id 2, while the quantity and price stay what the line had.
        assertEquals("2", line.getItemId());
        assertEquals("2", line.getItemQty());
        assertEquals("85000", line.getItemSPrice());
        assertEquals("Upright Exercise Bike (GB-200)", text(row(cartList(q), 0), R.id.item_title));
    }

    // Job 15: the product screen's requests share one queue; a refused page, search or history is
    // asked for once.
    @Test
    public void theProductScreenKeepsOneQueueAndAsksRefusedCallsOnce() throws Exception {
        stockTheCatalogue();
        SProduct sp = openProductScreen(open(50));
        AtomicInteger calls = refuse("product_by_date.php");
        // Threads are counted once the product screen is up, so any queue made per request would
        // show as extra threads at the end.
        long threads = volleyThreads();
        RecyclerView all = sp.findViewById(R.id.all_recycler_view);
        all.scrollToPosition(49);
        row(all, 49);
        idleFor(5000);
        askedOnce(calls);
        assertEquals("Loading data completed", ShadowToast.getTextOfLatestToast());

        AtomicInteger history = refuse("product_bs_history.php");
        all.scrollToPosition(0);
        row(all, 0).findViewById(R.id.lin_main).performLongClick();
        assertTrue(aWaitIsShowing());
        askedOnce(history);
        assertTrue(!aWaitIsShowing());

        EditText key = sp.findViewById(R.id.search_item);
        // The keywords alternate so each setText changes the text and starts a search; asked
        // copies n for the lambda.
        for (int n = 2; n <= 4; n++) {
            key.setText(n % 2 == 0 ? "bike" : "bench");
            int asked = n;
            waitFor(() -> calls.get() >= asked);
        }
        settle();
        // One refused page plus three refused searches gives 4.
        assertEquals(4, calls.get());
        assertEquals(threads, volleyThreads());
    }

    // Job 15: the answer to an earlier keyword that comes after a later keyword's stays out of its results.
    @Test
    public void anEarlierKeywordsLateAnswerStaysOutOfTheProductScreensResults() throws Exception {
        SProduct sp = openProductScreen(open());
        View screen = sp.getWindow().getDecorView();
        // Installed after the product screen opens, so its first load is untouched.
        CountDownLatch bikes = holdSearch("bike", "bench");
        EditText key = sp.findViewById(R.id.search_item);
        key.setText("bike");
        waitFor(() -> text(screen, R.id.tv_count).equals("Result (0)"));
        key.setText("bench");
        waitFor(() -> text(screen, R.id.tv_count).equals("Result (1)"));
        // Released after the "bench" results show; the sleep and idle deliver the old answer
        // before the checks.
        bikes.countDown();
        Thread.sleep(500);
        idleFor(100);
        RecyclerView found = sp.findViewById(R.id.filt_recycler_view);
        assertEquals("Result (1)", text(screen, R.id.tv_count));
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Flat Incline Decline Bench", text(row(found, 0), R.id.item_title));
    }

    // Job 15: while the day's products have not come, a right swipe asks for them and the line
    // slides back into place.
    @Test
    public void aRightSwipeBeforeTheProductsComePutsTheLineBack() throws Exception {
        EQuotation q = open();
        addProducts(q, 0, 2);
        // Refused after the line is added, so only the new date's requests and the swipe's are
        // counted.
        AtomicInteger products = refuse("product_by_date.php");
        click(q.getWindow().getDecorView(), R.id.del_date);
        // Changing the delivery date first asks for confirmation, then shows the date picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickDate(2027, 1, 20);
        // A new delivery date makes two product requests: the products and their stock.
        waitFor(() -> products.get() == 2);

        slideRight(cartList(q), 0);
        // The swipe asks for the products once more instead of opening the product screen.
        waitFor(() -> products.get() == 3);
        assertNull(shadowOf(q).getNextStartedActivityForResult());
        // A zero translation means the line slid back into place; the cart still holds only
        // product 1.
        assertEquals(0f, row(cartList(q), 0).getTranslationX(), 0f);
        assertEquals("1", cartIds());
    }

    // Job 16: rearranging by hand (a drag in the arrange popup) and automatically (product_sort).
    @Test
    public void linesAreRearrangedByHandAndByTheServersOrder() throws Exception {
        EQuotation q = open();
        // Rows 0, 6 and 4 are products 1, 7 and 5, one of each.
        addProducts(q, 0, 1, 6, 1, 4, 1);
        assertEquals("1,7,5", cartIds());

        click(q.getWindow().getDecorView(), R.id.ivRearrange);
        PopupWindow arrange = latestPopup();
        RecyclerView drag = arrange.getContentView().findViewById(R.id.recycler_view);
        row(drag, 2);
        // Moving position 2 to position 0 turns 1,7,5 into 5,1,7.
        touchCallback(drag).onMove(drag, drag.findViewHolderForAdapterPosition(2), drag.findViewHolderForAdapterPosition(0));
        arrange.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5,1,7", cartIds());
        assertEquals("Hex Dumbbell Set 2.5-25 kg (GD-500)", text(row(cartList(q), 0), R.id.item_title));

        click(q.getWindow().getDecorView(), R.id.ivRearrange);
        PopupWindow auto = latestPopup();
        click(auto.getContentView(), R.id.rb_auto);
        // The server's order for these three products is 7,5,1.
        waitFor(() -> cartIds().equals("7,5,1"));
        auto.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Flat Incline Decline Bench (GF-700)", text(row(cartList(q), 0), R.id.item_title));
    }

    // Job 16: lines that the server's order leaves out stay in the cart, after the ordered ones.
    @Test
    public void theAutomaticOrderKeepsTheLinesItLeavesOut() throws Exception {
        EQuotation q = open();
        addProducts(q, 0, 1, 6, 1, 4, 1);
        // The answer names only 7 and 1, so 5 must follow them as the last line.
        answer("product_sort.php", "[{\"id\":\"7\"},{\"id\":\"1\"}]");

        click(q.getWindow().getDecorView(), R.id.ivRearrange);
        PopupWindow auto = latestPopup();
        click(auto.getContentView(), R.id.rb_auto);
        // The rearrange wait closing marks the reply as handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        auto.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7,1,5", cartIds());
        assertEquals(3, cartList(q).getAdapter().getItemCount());
    }

    private static void assertTotals(EQuotation q, String discount, String packing, String insurance, String taxable,
                                     String tax, String total) {
        // Every caller's cart is 2 × 85,000 + 18,000, so the subtotal is fixed.
        assertEquals("188,000", text(q, R.id.subtotal_price));
        assertEquals(discount, text(q, R.id.discount_price));
        assertEquals(packing, text(q, R.id.packing_price));
        assertEquals(insurance, text(q, R.id.insurance_price));
        assertEquals(taxable, text(q, R.id.taxable_price));
        assertEquals(tax, text(q, R.id.tax_price));
        assertEquals(total, text(q, R.id.total_price));
    }

    // Job 17: tax 18%, packing 2% and insurance 1% of organisation 1 on 2 x 85,000 + 18,000.
    @Test
    public void totalsFollowTaxDiscountChargesAndDatesAreSet() {
        EQuotation q = open();
        addProducts(q, 0, 2, 6, 1);
        // Packing is 2% of 188,000 = 3,760; taxable is 188,000 + 3,760 = 191,760; tax is 18% of
        // that = 34,517; the total adds the 1,880 insurance after tax: 191,760 + 34,517 + 1,880 =
        // 228,157.
        assertTotals(q, "0", "3,760", "1,880", "191,760", "34,517", "228,157");

        EditText discount = q.findViewById(R.id.ed_discount);
        discount.setText("300000");
        assertEquals("Discount Amount can't be more than total", ShadowToast.getTextOfLatestToast());
        // A discount above the total is refused with a toast and reset to 0.
        assertEquals("0", discount.getText().toString());
        discount.setText("8000");
        // The base is 188,000 − 8,000 = 180,000, so packing is 3,600, taxable 183,600, tax 33,048,
        // and the total 183,600 + 33,048 + 1,800 = 218,448.
        assertTotals(q, "8,000", "3,600", "1,800", "183,600", "33,048", "218,448");
        discount.setText("10");
        click(q.getWindow().getDecorView(), R.id.rb_dis_excluded);
        // With the percentage option, 10 means 10% of 188,000 = 18,800. That leaves a base of
        // 169,200, taxable 172,584 and tax 31,065.
        assertTotals(q, "18,800", "3,384", "1,692", "172,584", "31,065", "205,341");
        discount.setText("2.5");
        // 2.5% of 188,000 = 4,700.
        assertEquals("4,700", text(q, R.id.discount_price));
        discount.setText("10");
        ((EditText) q.findViewById(R.id.et_transport)).setText("500");
        // Transport is added to the total after tax: 205,341 + 500.
        assertEquals("205,841", text(q, R.id.total_price));
        click(q.getWindow().getDecorView(), R.id.rb_tax_included);
        // With tax included, taxable is 172,584 / 1.18 ≈ 146,258 and tax is the remaining 26,326;
        // the total becomes 172,584 + 1,692 + 500 = 174,776.
        assertTotals(q, "18,800", "3,384", "1,692", "146,258", "26,326", "174,776");
        click(q.getWindow().getDecorView(), R.id.tv_remove);
        // Removing tax leaves taxable at the full 172,584 and the total unchanged.
        assertTotals(q, "18,800", "3,384", "1,692", "172,584", "0", "174,776");
        ((CheckBox) q.findViewById(R.id.chkPacking)).performClick();
        ((CheckBox) q.findViewById(R.id.chkIns)).performClick();
        // Without packing or insurance, taxable is 169,200, and the total is that plus 500
        // transport.
        assertTotals(q, "18,800", "0", "0", "169,200", "0", "169,700");

        click(q.getWindow().getDecorView(), R.id.bl_date);
        pickDate(2027, 1, 5);
        assertEquals("05/01/2027", text(q, R.id.bl_date));
        click(q.getWindow().getDecorView(), R.id.gym_date);
        pickDate(2027, 2, 1);
        assertEquals("01/02/2027", text(q, R.id.gym_date));
        click(q.getWindow().getDecorView(), R.id.del_date);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickDate(2027, 1, 20);
        assertEquals("20/01/2027", text(q, R.id.del_date));
        // A new delivery date refetches stock and moves every line to that date, as the second
        // line shows.
        waitFor(() -> "16".equals(cart().get(0).getItemCurStock()));
        assertEquals("20/01/2027", cart().get(1).getItemCurDate());
    }

    // Job 18: Save stays and shows the PI number; Continue saves the same bill and opens its view.
    @Test
    public void saveStaysThenContinueOpensTheBillView() throws Exception {
        EQuotation q = open();
        addProducts(q, 0, 2, 6, 1);
        click(q.getWindow().getDecorView(), R.id.bttn_save);
        waitFor(() -> latestPopup() != null && latestPopup().getContentView().findViewById(R.id.tv_msg) != null);
        // The backend's next bill id is 101; the screen shows it as the PI number and stays open.
        assertEquals("PI #101 has been created successfully.", text(latestPopup().getContentView(), R.id.tv_msg));
        assertEquals("101", text(q, R.id.bl_sr_num));
        assertTrue(!q.isFinishing());

        JSONObject bill = storedBill("101");
        // Save stores the bill unbooked.
        assertEquals("unbook", bill.getString("status"));
        assertEquals("022-26870011", bill.getString("com_phn_no"));
        assertEquals("9876500100", bill.getString("com_mob_no"));
        // The stored total is 228,157 without separators, as in the totals test.
        assertEquals("228157", bill.getString("quo_total"));
        JSONArray lines = new JSONArray(http("bill_product.php?quo_id=101", null));
        assertEquals(2, lines.length());
        // Each line carries its product's description.
        assertEquals("2.5 HP motor, speed 1-16 km/h, 15 levels incline", lines.getJSONObject(0).getString("quo_p_description"));
        assertEquals("2", lines.getJSONObject(0).getString("quo_p_quty"));
        assertEquals("7 back positions, 300 kg load", lines.getJSONObject(1).getString("quo_p_description"));

        click(q.getWindow().getDecorView(), R.id.bttn_continue);
        waitFor(q::isFinishing);
        Intent view = shadowOf(q).getNextStartedActivity();
        assertEquals(VBill.class.getName(), view.getComponent().getClassName());
        assertEquals("101", view.getStringExtra("billId"));
        // No bill 102 means Continue updated bill 101 instead of adding another; the cart is then
        // emptied.
        assertNull(storedBill("102"));
        assertEquals(0, cart().size());
    }

    // Job 18: a line short of stock is posted with a negative remainder, and the bill is flagged
    // as having several delivery dates only while a line's date is not the delivery date.
    @Test
    public void savePostsTheShortfallAndTheDeliveryDatesFlag() throws Exception {
        // The canned reply carries id 101, so saves after the first go to edit_bill.
        String saved = "{\"error\":\"false\",\"msg\":\"\",\"id\":\"101\"}";
        List<String> added = answer("add_bill.php", saved);
        List<String> edited = answer("edit_bill.php", saved);
        EQuotation q = open();
        addProducts(q, 0, 2, 6, 1);
        ((EditText) row(cartList(q), 0).findViewById(R.id.ed_qty)).setText("8");
        click(q.getWindow().getDecorView(), R.id.bl_date);
        pickDate(2027, 1, 5);

        click(q.getWindow().getDecorView(), R.id.bttn_save);
        waitFor(() -> added.size() == 1);
        // The first line is posted with a remainder of 6 − 8 = −2.
        assertTrue(added.get(0).contains("~1~GT-100~-2~"));
        // Every line's date is the delivery date, so the flag is 0.
        assertTrue(added.get(0).contains("multi_del_date=0"));

        click(row(cartList(q), 0), R.id.lin_nxt_stock);
        pickDate(2027, 1, 20);
        waitFor(() -> "16".equals(cart().get(0).getItemCurStock()));
        click(q.getWindow().getDecorView(), R.id.bttn_save);
        waitFor(() -> edited.size() == 1);
        // The first line now has its own date, so the flag becomes 1.
        assertTrue(edited.get(0).contains("multi_del_date=1"));

        swipe(cartList(q), 0, ItemTouchHelper.LEFT);
        click(q.getWindow().getDecorView(), R.id.bttn_save);
        waitFor(() -> edited.size() == 2);
        // With that line swiped away, the dates agree again.
        assertTrue(edited.get(1).contains("multi_del_date=0"));
    }

    // Jobs 9-18: each refused request is made once and ends in its error path: the organisation and
    // customers at open, Save, Continue, the automatic order, the stock refresh, the stock check,
    // and the products and stock of a new delivery date.
    @Test
    public void refusedRequestsAreMadeOnceAndStopTheirSpinners() throws Exception {
        // Refused before the screen is built, so the opening requests are the first ones counted.
        AtomicInteger organisation = refuse("organization_details.php");
        AtomicInteger customers = refuse("manage_customer.php");
        EQuotation q = Robolectric.buildActivity(EQuotation.class).setup().get();
        waitFor(() -> organisation.get() > 0 && customers.get() > 0 && q.mPrdAList.size() == 8);
        addProducts(q, 0, 1, 6, 1);
        AtomicInteger bills = refuse("add_bill.php");
        AtomicInteger order = refuse("product_sort.php");
        AtomicInteger products = refuse("product_by_date.php");

        click(q.getWindow().getDecorView(), R.id.bttn_save);
        // Each step waits until its request was made and its wait closed before moving on.
        waitFor(() -> bills.get() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        click(q.getWindow().getDecorView(), R.id.bttn_continue);
        waitFor(() -> bills.get() > 1 && !ShadowDialog.getLatestDialog().isShowing());
        click(q.getWindow().getDecorView(), R.id.ivRearrange);
        click(latestPopup().getContentView(), R.id.rb_auto);
        waitFor(() -> order.get() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        latestPopup().dismiss();
        ((SwitchButton) q.findViewById(R.id.stock_status)).setChecked(true);
        click(q.getWindow().getDecorView(), R.id.bttn_booked);
        SwipeRefreshLayout spinner = q.findViewById(R.id.s_refresh_layout);
        // Booked's stock refresh and stock check are both product requests, making 2.
        waitFor(() -> products.get() > 1 && !spinner.isRefreshing());
        click(q.getWindow().getDecorView(), R.id.del_date);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickDate(2027, 1, 20);
        // The new date's products and stock bring the count to 4.
        waitFor(() -> products.get() > 3 && !spinner.isRefreshing());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // No request was made twice; the serial stays "001", the cart is unchanged, and the screen
        // stays open.
        assertEquals(1, organisation.get());
        assertEquals(1, customers.get());
        assertEquals(2, bills.get());
        assertEquals(1, order.get());
        assertEquals(4, products.get());
        assertTrue(!spinner.isRefreshing());
        assertEquals("001", text(q, R.id.bl_sr_num));
        assertEquals("1,7", cartIds());
        assertTrue(!q.isFinishing());
    }

    // Job 18: Booked checks stock first: a line sold out meanwhile is zeroed and shown; then it books.
    @Test
    public void bookedChecksStockBeforeBooking() throws Exception {
        EQuotation q = open();
        ((SwitchButton) q.findViewById(R.id.stock_status)).setChecked(true);
        // Idled so the switch's listener shows Booked before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, q.findViewById(R.id.bttn_booked).getVisibility());
        // Row 7 is product 8, one piece, and it becomes the first cart line.
        addProducts(q, 7, 1, 4, 2);
        // Booked elsewhere after the line was added, so the stock check now finds it short.
        bookElsewhere("8", "1");

        click(q.getWindow().getDecorView(), R.id.bttn_booked);
        waitFor(() -> "0".equals(cart().get(0).getItemQty()));
        View line = row(cartList(q), 0);
        assertEquals(View.VISIBLE, line.findViewById(R.id.lin_alert).getVisibility());
        assertTrue(text(line, R.id.tv_alert).startsWith("1 Piece of the item is not available on"));
        // No activity started and no bill stored: the first Booked stops at the stock check.
        assertNull(shadowOf(q).getNextStartedActivity());
        assertNull(storedBill("102"));

        // The zeroed line now fits, so Booked goes ahead; the id is 102 because bookElsewhere took
        // 101.
        click(q.getWindow().getDecorView(), R.id.bttn_booked);
        waitFor(q::isFinishing);
        Intent view = shadowOf(q).getNextStartedActivity();
        assertEquals(VBill.class.getName(), view.getComponent().getClassName());
        assertEquals("102", view.getStringExtra("billId"));
        assertEquals("book", storedBill("102").getString("status"));
    }
}
