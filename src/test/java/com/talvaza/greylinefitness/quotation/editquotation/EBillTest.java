/*
 * Tests the bill edit screen EBill under Robolectric against the local backend. postBill seeds
 * each bill over HTTP, and the tests then check what the screen loads, the totals it recomputes,
 * and what manage_bill.php and bill_product.php hold after a save. Product lines are '~'-separated
 * fields ending in '|', with the quantity filled in through String.format. The cart is read back
 * from the "Item" preferences, and rows(), text() and total() read the screen's list and labels.
 * Tests that need failures or a set answer order install refuse, answer or holdOrganisation
 * handlers before calling start, so the screen's first requests already meet them.
 */
package com.talvaza.greylinefitness.quotation.editquotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eqp.anupfitness.R;
import com.suke.widget.SwitchButton;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.bill.activity.VBill;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.quotation.activity.MQuotationl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;


public class EBillTest extends BackendTest {

    /**
     * Every seeded line and the bill's delivery date use this value. Some tests replace it inside
     * a line to give lines of one product different dates.
     */
    static final String DATE = "2026-12-10";
    /**
     * The %d is the line quantity. The eighth field is the product id the cart reports: 5 for the
     * dumbbells, as the first test checks. The field after the model code is where a saved line
     * carries its shortfall, which the short-line test checks as "~GT-100~-2~".
     */
    static final String TREADMILL = "Motorised Treadmill~TRD01~85000~%d~85000~2.5 HP motor, speed 1-16 km/h, 15 levels incline~treadmill.jpg~1~GT-100~0~" + DATE + "|";
    static final String DUMBBELLS = "Hex Dumbbell Set 2.5-25 kg~DMB05~48000~%d~48000~10 pairs, rubber coated, with rack~dumbbell_set.jpg~5~GD-500~0~" + DATE + "|";
    static final String BENCH = "Flat Incline Decline Bench~BEN07~18000~%d~18000~7 back positions, 300 kg load~bench.jpg~7~GF-700~0~" + DATE + "|";

    /**
     * Set by start; each test drives one screen instance.
     */
    private EBill screen;

    /** Posts a new unbooked bill for customer 1 of organisation 1 as the app's add_bill.php call does; returns its id. */
    public static String postBill(BackendTest test, String prodDetails, String total) throws Exception {
        // LinkedHashMap keeps insertion order, so the form body lists the fields in the order they
        // are put here.
        Map<String, String> f = new LinkedHashMap<>();
        f.put("status", "unbook");
        f.put("u_id", "1");
        f.put("com_name", "Sample Gym Equipments");
        f.put("com_tax_no", "27AAACG1234F1Z5");
        f.put("com_add1", "12, Industrial Estate, Andheri East");
        f.put("com_add2", "Mumbai, Maharashtra 400093");
        f.put("com_phn_no", "022-26870011");
        f.put("com_mob_no", "9876500100");
        f.put("com_email", "sales@samplegym.example");
        f.put("com_website", "www.samplegym.example");
        f.put("com_cont_person", "Ravi Sharma(9876500001)");
        f.put("quo_header", "GYM EQUIPMENT QUOTATION");
        f.put("quo_sr_no", "101");
        f.put("quo_date", "2026-11-20");
        f.put("quo_delivery_date", DATE);
        f.put("gym_date", "");
        f.put("cli_id", "1");
        f.put("cli_name", "Power House Gym");
        f.put("cli_email", "owner@powerhouse.example");
        f.put("cli_phone_no", "9820011111");
        f.put("cli_address", "Shop 4, Linking Road");
        f.put("cli_city", "Mumbai");
        f.put("cli_gym_area", "1200 sq ft");
        f.put("quo_note", "");
        f.put("prodDetails", prodDetails);
        f.put("account_name", "Sample Gym Equipments");
        f.put("account_no", "001234567890");
        f.put("bank_name", "State Bank");
        f.put("ifsc_code", "SBIN0001234");
        f.put("micr_code", "400002012");
        f.put("branch", "Andheri East");
        f.put("quo_tax_1", "excluded");
        f.put("quo_tax_v_1", "18");
        f.put("quo_dis_type", "included");
        f.put("quo_dis_amt", "");
        f.put("transport_charges", "500");
        f.put("tax_amount", "0");
        f.put("discount_amount", "0");
        f.put("quo_total", total);
        f.put("multi_del_date", "0");
        f.put("pack_persent_1", "2");
        f.put("pack_amount_1", "0");
        f.put("ins_percent", "1");
        f.put("ins_amt", "0");
        f.put("org_id", "1");
        // Keys go in raw and values are URL-encoded as UTF-8, joined as key=value pairs with '&'
        // between them and none before the first.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The add call answers a JSON object whose "id" is the new bill's id, which the tests pass
        // to start and to the read-back queries.
        return new JSONObject(test.http("add_bill.php", body.toString())).getString("id");
    }

    /** Starts EBill as MQuotationAdapter's "Edit" row action does. */
    private void start(String billId) {
        // The bill id and type go into the "pidata" preferences as well as the billId extra,
        // matching how the list's Edit action launches the screen.
        app.getSharedPreferences("pidata", Context.MODE_PRIVATE).edit()
                .putString("key", billId).putString("type", "unbook").commit();
        // setup() takes the activity through create, start and resume. The loop below drains the
        // started-activity queue, so later checks see only the screen's own navigation.
        screen = Robolectric.buildActivity(EBill.class, new Intent(app, EBill.class).putExtra("billId", billId))
                .setup().get();
        // the camera permission request made in onCreate
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    /** Starts EBill and waits until the bill, its lines and the organisation are in. */
    private void openForEdit(String billId) {
        start(billId);
        RecyclerView orgs = screen.findViewById(R.id.org_recycler_view);
        // Two cart lines, two rows, one organisation row and a filled mPrdAList together mean the
        // bill, its lines and the catalogue have all arrived.
        waitFor(() -> cart().size() == 2 && rows().getAdapter().getItemCount() == 2
                && orgs.getAdapter().getItemCount() == 1 && !screen.mPrdAList.isEmpty());
    }

    /** Holds organization_details.php's answer back until the returned latch opens. */
    private CountDownLatch holdOrganisation() throws Exception {
        // The real answer is fetched before the context is replaced, so the held reply carries the
        // same body the default handler would give.
        byte[] orgs = http("organization_details.php?org_id=1", null).getBytes(StandardCharsets.UTF_8);
        CountDownLatch open = new CountDownLatch(1);
        // Each exchange is answered on its own thread so the server's handler thread is not
        // blocked. The await's result is ignored, so if the latch never opens, the reply still
        // goes out after 10 seconds.
        server().createContext("/api/organization_details.php", ex -> new Thread(() -> {
            try {
                open.await(10, TimeUnit.SECONDS);
                ex.sendResponseHeaders(200, orgs.length);
                ex.getResponseBody().write(orgs);
                ex.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start());
        return open;
    }

    private List<PItemModel> cart() {
        String stored = app.getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
        // An empty or absent "item" entry gives an empty list without calling ItemPreference.
        return stored.isEmpty() ? List.of() : new ItemPreference().fetchAllItemData(app);
    }

    private RecyclerView rows() {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // A MeasureSpec of 0 is UNSPECIFIED. Laying out at 1000 by 5000 then creates view holders,
        // so findViewHolderForAdapterPosition finds the rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String total() {
        // Every non-digit is dropped, so separators and any currency sign go, but the digits of a
        // shown fraction would stay joined to the whole part.
        return text(R.id.total_price).replaceAll("[^0-9]", "");
    }

    @Test
    public void editedBillLoadsRecomputesDiscardsAndSavesThenOpensTheBillView() throws Exception {
        // Two treadmills and one dumbbell set make 218000; the posted total is what the screen
        // should recompute.
        String id = postBill(this, String.format(TREADMILL + DUMBBELLS, 2, 1), "265065");
        openForEdit(id);

        assertEquals("Power House Gym", text(R.id.bl_name));
        assertEquals("9820011111", text(R.id.bl_mobile));
        assertEquals("Sample Gym Equipments", text(R.id.com_detals_line_1));
        assertEquals("P : 022-26870011, 9876500100", text(R.id.com_detals_line_5));
        assertEquals(id + "-1", text(R.id.bl_sr_num));
        assertEquals("10/12/2026", text(R.id.del_date));
        assertEquals("2", cart().get(0).getItemQty());
        assertEquals("5", cart().get(1).getItemId());
        // 218000 less nothing, packing 2% 4360, tax 18% of 222360, insurance 1% 2180, transport 500
        assertEquals("265065", total());

        // The catalogue keeps a product's next stock date as its date: the item popup shows it.
        screen.findViewById(R.id.add_item).performClick();
        // Gives the popup's show and its list binding 200 ms of looper time before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView catalogue = popup.getContentView().findViewById(R.id.all_recycler_view);
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 1000, 5000);
        View treadmill = catalogue.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("15-Jan-2027 : 10", ((TextView) treadmill.findViewById(R.id.item_nxt_stock)).getText().toString());
        popup.dismiss();

        // One more treadmill: 303000, packing 6060, tax of 309060, insurance 3030, transport 500
        rows().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_inc_quantity).performClick();
        assertEquals("3", cart().get(0).getItemQty());
        // 309060 plus tax 55630.80, insurance 3030 and transport 500 is 368220.80, shown as
        // 368221.
        assertEquals("368221", total());

        // Discard brings the stored bill back.
        screen.findViewById(R.id.bttn_save).performClick();
        // Discard reloads the bill from the server, so the old quantity and total return only
        // after the answer, hence the wait.
        waitFor(() -> cart().size() == 2 && "2".equals(cart().get(0).getItemQty()) && "265065".equals(total()));

        // A flat discount of 18000: taxable 200000, packing 4000, tax of 204000, insurance 2000
        ((EditText) screen.findViewById(R.id.ed_discount)).setText("18000");
        // 204000 plus tax 36720, insurance 2000 and transport 500 is 243220.
        assertEquals("243220", total());

        screen.findViewById(R.id.bttn_continue).performClick();
        // peek leaves the intent queued, so the next line can still take it and check its target
        // and extra.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(VBill.class.getName(), view.getComponent().getClassName());
        assertEquals(id, view.getStringExtra("billId"));

        // manage_bill.php answers an array; its first object is the saved bill.
        JSONObject saved = new JSONArray(http("manage_bill.php?id=" + id, null)).getJSONObject(0);
        assertEquals("022-26870011", saved.getString("com_phn_no"));
        assertEquals("9876500100", saved.getString("com_mob_no"));
        assertEquals("243220", saved.getString("quo_total"));
        assertEquals("18000", saved.getString("discount_amount"));
        assertEquals("Power House Gym", saved.getString("cli_name"));
        assertEquals("unbook", saved.getString("status"));
        JSONArray lines = new JSONArray(http("bill_product.php?quo_id=" + id, null));
        assertEquals(2, lines.length());
        assertEquals("2", lines.getJSONObject(0).getString("quo_p_quty"));
        assertEquals("2.5 HP motor, speed 1-16 km/h, 15 levels incline", lines.getJSONObject(0).getString("quo_p_description"));
        // A successful save clears the locally stored cart.
        assertTrue(cart().isEmpty());
    }

    @Test
    public void refusedCatalogueAndSaveAreAskedForOnce() throws Exception {
        String id = postBill(this, String.format(TREADMILL + DUMBBELLS, 2, 1), "265065");
        // Installed before start, so the screen's very first catalogue request already gets 401.
        AtomicInteger catalogue = refuse("product_by_date.php");
        start(id);
        waitFor(() -> cart().size() == 2 && rows().getAdapter().getItemCount() == 2 && catalogue.get() > 0);
        // The 300 ms pause leaves room for a retry to arrive; the count must still be 1.
        Thread.sleep(300);
        assertEquals(1, catalogue.get());
        // The refresh indicator has to stop after the refused load before the save is tried.
        waitFor(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.s_refresh_layout)).isRefreshing());

        AtomicInteger save = refuse("edit_bill.php");
        screen.findViewById(R.id.bttn_continue).performClick();
        askedOnce(save);
        Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());
        // A failed save shows a toast starting with "Error" and leaves the two cart lines in
        // place.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals(2, cart().size());
    }

    // A stored flat discount and gym date load with the bill, and rates that come after the lines
    // still count; a swiped line, a discount with a point and a new gym date are saved.
    @Test
    public void storedDiscountAndLateRatesLoadThenLineDiscountAndGymDateEditsAreSaved() throws Exception {
        String lines = String.format(TREADMILL + DUMBBELLS, 2, 1);
        String id = postBill(this, lines, "258997");
        // Writes a stored discount and gym date straight to the bill, resending the same lines so
        // they are kept.
        http("edit_bill.php", "id=" + id + "&quo_dis_amt=5000&gym_date=2027-02-01&prodDetails=" + URLEncoder.encode(lines, "UTF-8"));
        // Installed before start so the lines load while packing, tax and insurance rates are
        // still held back.
        CountDownLatch rates = holdOrganisation();
        start(id);
        waitFor(() -> cart().size() == 2 && rows().getAdapter().getItemCount() == 2);
        EditText discount = screen.findViewById(R.id.ed_discount);
        assertEquals("5000", discount.getText().toString());
        assertEquals("01/02/2027", text(R.id.gym_date));
        // Opening the latch releases the rates, after which the total must come to 258997: 217260
        // plus tax 39106.80, insurance 2130 and transport 500 is 258996.80.
        rates.countDown();
        // 213000: packing 2% 4260, tax 18% of 217260, insurance 1% 2130, transport 500
        waitFor(() -> "258997".equals(total()));

        // A discount above the total is refused with a toast, and the field is reset to "0".
        discount.setText("300000");
        assertEquals("Discount Amount can't be more than total", ShadowToast.getTextOfLatestToast());
        assertEquals("0", discount.getText().toString());

        // The dumbbells alone: packing 960, tax of 48960, insurance 480, transport 500
        swipe(rows(), 0, ItemTouchHelper.LEFT);
        // 48960 plus tax 8812.80, insurance 480 and transport 500 is 58752.80, shown as 58753.
        assertEquals("58753", total());
        // Less 999.50: packing 940.01, tax of 47940.51, insurance 470.01, transport 500
        discount.setText("999.50");
        // 47000.50 taxable: 47940.51 plus tax 8629.29, insurance 470.01 and transport 500 is
        // 57539.81, shown as 57540.
        assertEquals("57540", total());

        screen.findViewById(R.id.gym_date).performClick();
        // pickDate takes a month counted from 1 and passes it to the picker as month minus one.
        pickDate(2027, 3, 1);
        screen.findViewById(R.id.bttn_continue).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        JSONObject saved = new JSONArray(http("manage_bill.php?id=" + id, null)).getJSONObject(0);
        assertEquals("2027-03-01", saved.getString("gym_date"));
        assertEquals("999.50", saved.getString("quo_dis_amt"));
        assertEquals("57540", saved.getString("quo_total"));
        // The swiped line is gone from the saved bill, leaving one.
        assertEquals(1, new JSONArray(http("bill_product.php?quo_id=" + id, null)).length());
    }

    // The bill's own tax rate holds whichever answer comes first; three lines of one product merge
    // into one on a new global date.
    @Test
    public void storedTaxRateIsKeptAndLinesOfOneProductMergeOnANewDate() throws Exception {
        // Three treadmill lines of quantity 1, 1 and 2, each on a different date, make 4
        // treadmills worth 340000.
        String lines = String.format(TREADMILL, 1) + String.format(TREADMILL, 1).replace(DATE, "2026-12-12")
                + String.format(TREADMILL, 2).replace(DATE, "2026-12-14");
        String id = postBill(this, lines, "392316");
        // Sets the bill's own tax rate to 12, which must survive the organisation's rates arriving
        // later.
        http("edit_bill.php", "id=" + id + "&quo_tax_v_1=12&prodDetails=" + URLEncoder.encode(lines, "UTF-8"));
        CountDownLatch rates = holdOrganisation();
        start(id);
        waitFor(() -> cart().size() == 3 && rows().getAdapter().getItemCount() == 3);
        // 12% of 340000, before the packing and insurance rates are in
        assertEquals("40800", text(R.id.tax_price).replaceAll("[^0-9]", ""));
        rates.countDown();
        // 340000: packing 2% 6800, tax 12% of 346800, insurance 1% 3400, transport 500
        waitFor(() -> "392316".equals(total()));

        screen.findViewById(R.id.del_date).performClick();
        // Confirms the prompt that the delivery-date tap shows, which then opens the date picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pickDate(2026, 12, 11);
        // On one global date the three lines merge into one of quantity 1 + 1 + 2 = 4, and the
        // total stays the same.
        waitFor(() -> cart().size() == 1);
        assertEquals("4", cart().get(0).getItemQty());
        assertEquals("392316", total());

        screen.findViewById(R.id.bttn_continue).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        JSONObject saved = new JSONArray(http("manage_bill.php?id=" + id, null)).getJSONObject(0);
        assertEquals("12", saved.getString("quo_tax_v_1"));
        assertEquals("392316", saved.getString("quo_total"));
        assertEquals("4", new JSONArray(http("bill_product.php?quo_id=" + id, null)).getJSONObject(0).getString("quo_p_quty"));
    }

    // Jobs 16 and 19: the automatic order keeps the line the server's order leaves out; a line
    // asking for 8 treadmills of the 6 in stock posts a shortfall of 2.
    @Test
    public void theAutomaticOrderKeepsTheLineItLeavesOutAndAShortLinePostsItsShortfall() throws Exception {
        // Eight treadmills on one line; the posted total is 0 because only the saved form is
        // checked here.
        openForEdit(postBill(this, String.format(TREADMILL + DUMBBELLS, 8, 1), "0"));
        // The sort answer lists only product 5, so the treadmill is absent from the server's
        // order.
        answer("product_sort.php", "[{\"id\":\"5\"}]");
        screen.findViewById(R.id.ivRearrange).performClick();
        PopupWindow arrange = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        arrange.getContentView().findViewById(R.id.rb_auto).performClick();
        // The automatic order shows a progress dialog while product_sort.php answers; its closing
        // marks the reorder as done.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        arrange.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cart().size());
        assertEquals("5", cart().get(0).getItemId());
        // The dumbbells come first and the left-out treadmill is kept at the end instead of being
        // dropped.
        assertEquals("1", cart().get(1).getItemId());

        // Captures the decoded save form and answers success without touching the stored bill.
        List<String> saved = answer("edit_bill.php", "{\"error\":\"false\",\"msg\":\"\"}");
        screen.findViewById(R.id.bttn_continue).performClick();
        waitFor(() -> saved.size() == 1);
        // 8 asked against 6 in stock posts a shortfall of -2 after the model code.
        assertTrue(saved.get(0).contains("~GT-100~-2~"));
    }

    // Job 19: while the day's products have not come, a right swipe asks for them and the line
    // slides back into place.
    @Test
    public void aRightSwipeBeforeTheProductsComePutsTheLineBack() throws Exception {
        // Every product_by_date.php call is refused, so the day's products never arrive.
        AtomicInteger products = refuse("product_by_date.php");
        start(postBill(this, String.format(TREADMILL + DUMBBELLS, 2, 1), "265065"));
        // One refused call means the screen's own load has been made and failed.
        waitFor(() -> products.get() == 1 && rows().getAdapter().getItemCount() == 2);

        slideRight(rows(), 0);
        // A second call shows the right swipe asked for the products again.
        waitFor(() -> products.get() == 2);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No screen opened, and the row's translation is back to 0, so the line slid back into
        // place.
        assertEquals(0f, row(rows(), 0).getTranslationX(), 0f);
        assertEquals(2, cart().size());
    }

    @Test
    public void bookingTheEditedBillTakesItsStock() throws Exception {
        String id = postBill(this, String.format(TREADMILL + DUMBBELLS, 2, 1), "265065");
        openForEdit(id);
        // The book button stays hidden while the stock switch is on.
        assertEquals(View.GONE, screen.findViewById(R.id.bttn_booked).getVisibility());

        ((SwitchButton) screen.findViewById(R.id.stock_status)).toggle(false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bttn_booked).getVisibility());
        // Turning the switch off loads current stock; the treadmill line reports 6.
        waitFor(() -> "6".equals(cart().get(0).getItemCurStock()));

        screen.findViewById(R.id.bttn_booked).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(id, shadowOf(screen).getNextStartedActivity().getStringExtra("billId"));
        assertEquals("book", new JSONArray(http("manage_bill.php?id=" + id, null)).getJSONObject(0).getString("status"));
        // Booking took the 2 treadmills from stock, so the delivery date's balance for product 1
        // drops from 6 to 4.
        assertEquals("4", new JSONArray(http("product_by_date.php?date=" + DATE + "&product_id=1", null)).getJSONObject(0).getString("stock_bal"));
    }

    @Test
    public void backAsksFirstThenCancelStaysAndDiscardLeavesForTheList() throws Exception {
        openForEdit(postBill(this, String.format(TREADMILL + DUMBBELLS, 2, 1), "265065"));

        // Back first asks through a dialog instead of leaving.
        screen.findViewById(R.id.iv_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(2, cart().size());

        screen.findViewById(R.id.iv_back).performClick();
        // Discard finishes the screen, clears the cart and opens the quotation list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_discard).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(cart().isEmpty());
        assertEquals(MQuotationl.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
