/*
 * Drives the customer part of the quotation screen EQuotation against the test backend, with call
 * log and contacts supplied by the PhoneData provider. Lookups and popups arrive asynchronously,
 * so later advances the main looper clock, nextPopup waits for a new popup window and waitFor
 * polls; chooser opens the customer list only after the screen marks it as called. The tests read
 * the screen's stBillToId and cliPopupStatus fields directly to see which customer the bill is
 * addressed to and the chooser's state.
 */
package com.talvaza.greylinefitness.quotation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.BackendTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 9-11: the company header and issuing organisation, picking, adding and updating a customer. */
public class EQuotationCustomerTest extends BackendTest {

    /**
     * Built fresh by open() in each test; the tests read its fields directly.
     */
    private EQuotation screen;

    /**
     * Grants the call log and contact permissions before each test, so the screen's phone-data
     * features are allowed to run.
     */
    @Before
    public void grantPhoneData() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
    }

    private void open() {
        screen = Robolectric.buildActivity(EQuotation.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward, running every task that falls due in that time, such
     * as a popup posted with a delay.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robolectric keeps the latest popup window shown by the application; comparing it with an
     * earlier one tells whether a new popup has appeared.
     */
    private PopupWindow popup() {
        return shadowOf((Application) app).getLatestPopupWindow();
    }

    /** Waits for a popup other than the one given to be shown (popups show 100 ms after they are built). */
    private PopupWindow nextPopup(PopupWindow shown) {
        // Each poll advances the clock by 50 ms, so the 100 ms delay before a popup shows passes
        // within a couple of polls.
        waitFor(() -> {
            later(50);
            return popup() != shown;
        });
        return popup();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }

    /** Opens the customer chooser once the customers have loaded; returns its full list. */
    private RecyclerView chooser() {
        // A click made before the customers have loaded does not mark the chooser as called, so
        // the click is repeated inside waitFor until cliPopupStatus reads "Called"; the 600 ms
        // afterwards lets the popup appear.
        waitFor(() -> {
            screen.findViewById(R.id.choose_customer).performClick();
            return screen.cliPopupStatus.equals("Called");
        });
        later(600);
        return popup().getContentView().findViewById(R.id.all_recycler_view);
    }

    /**
     * Presses one button of the newest AlertDialog and lets 200 ms pass for the work that button
     * posts.
     */
    private void answerDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        later(200);
    }

    @Test
    public void headerShowsFirstOrganisationAndChoosingAnotherChangesIt() {
        // The stand-in lists every organisation when no org_id is given; the user's own id lists one.
        app.getSharedPreferences("teraSession", Context.MODE_PRIVATE).edit().putString("orgId", "").commit();
        open();
        // The header is filled from the organisation reply, so its first line is polled before the
        // other eight lines and the serial number are checked.
        waitFor(() -> text(R.id.com_detals_line_1).equals("Sample Gym Equipments"));
        assertEquals("Gst No.: 27AAACG1234F1Z5", text(R.id.com_detals_line_2));
        assertEquals("12, Industrial Estate, Andheri East", text(R.id.com_detals_line_3));
        assertEquals("Mumbai, Maharashtra 400093", text(R.id.com_detals_line_4));
        assertEquals("P : 022-26870011, 9876500100", text(R.id.com_detals_line_5));
        assertEquals("M : 9876500100", text(R.id.com_detals_line_6));
        assertEquals("E-Mail : sales@samplegym.example", text(R.id.com_detals_line_7));
        assertEquals("Website : www.samplegym.example", text(R.id.com_detals_line_8));
        assertEquals("Contact Person : Ravi Sharma", text(R.id.com_detals_line_9));
        assertEquals("101", text(R.id.bl_sr_num));

        RecyclerView orgs = screen.findViewById(R.id.org_recycler_view);
        // Two organisations are listed because orgId is empty; picking row 1 must replace every
        // header line and also store that organisation's terms.
        waitFor(() -> orgs.getAdapter().getItemCount() == 2);
        View south = row(orgs, 1);
        assertEquals("Sample Gym Equipments South", text(south, R.id.address_line_1));
        south.findViewById(R.id.rb_select).performClick();

        assertEquals("Sample Gym Equipments South", text(R.id.com_detals_line_1));
        assertEquals("Gst No.: 29AAACG5678K1Z2", text(R.id.com_detals_line_2));
        assertEquals("P : 080-28390022, 9876500200", text(R.id.com_detals_line_5));
        assertEquals("Contact Person : Meena Iyer", text(R.id.com_detals_line_9));
        assertEquals("Thank you for your interest in our products.", app.getSharedPreferences("teraSession",
                Context.MODE_PRIVATE).getString("topterm_1", ""));
        // The radio buttons act as one group: selecting row 1 leaves row 0 unchecked.
        assertTrue(((RadioButton) row(orgs, 1).findViewById(R.id.rb_select)).isChecked());
        assertFalse(((RadioButton) row(orgs, 0).findViewById(R.id.rb_select)).isChecked());
    }

    @Test
    public void searchAndPickACustomerFillsTheBillTo() {
        open();
        RecyclerView all = chooser();
        // Organisation 1 starts with two customers, so the full list has two rows.
        assertEquals(2, all.getAdapter().getItemCount());
        View list = popup().getContentView();

        // Search results go into a separate list, which is polled until it is visible and holds
        // exactly one match.
        type(list, R.id.search_item, "Fit Zone");
        RecyclerView found = list.findViewById(R.id.src_recycler_view);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter() != null
                && found.getAdapter().getItemCount() == 1);
        View fitZone = row(found, 0);
        assertEquals("9820022222", text(fitZone, R.id.client_line_2));
        fitZone.findViewById(R.id.select_client).performClick();

        // Selecting a customer first asks whether to update them; the negative answer copies the
        // customer into the bill-to fields, records its id and clears cliPopupStatus.
        assertEquals("Do you want to update basic details of Fit Zone Club (9820022222)?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Fit Zone Club", text(R.id.bl_name));
        assertEquals("9820022222", text(R.id.bl_mobile));
        assertEquals("Pune", text(R.id.bl_city));
        assertEquals("22, MG Road", text(R.id.bl_address));
        assertEquals("info@fitzone.example", text(R.id.bl_email));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_cli_dtl).getVisibility());
        assertEquals("2", screen.stBillToId);
        assertEquals("", screen.cliPopupStatus);
    }

    @Test
    public void theFullListAndASearchAskForTheirNextPageAtTheLastRow() throws Exception {
        // Organisation 1 has two customers; 110 more make three pages of the list (50 rows a page).
        for (int i = 100; i < 210; i++) {
            // i runs from 100 to 209, adding 110 customers with mobiles 9830000100 to 9830000209
            // and names that all contain "Batch Gym".
            http("add_customer.php", "log_by=1&name=Batch+Gym+" + i + "&city=Pune&address=&email=&mobile=9830000" + i
                    + "&mobile2=&mobile3=");
        }
        open();
        RecyclerView all = chooser();
        // Pages hold 50 rows, and reaching the last row asks for the next page, giving 50, then
        // 100, then 112 (the 110 added plus the two originals); the last row is one of the
        // original customers, so the added ones come before it.
        assertEquals(50, all.getAdapter().getItemCount());
        lastRow(all);
        waitFor(() -> all.getAdapter().getItemCount() == 100);
        lastRow(all);
        waitFor(() -> all.getAdapter().getItemCount() == 112);
        assertEquals("Power House Gym", text(lastRow(all), R.id.client_line_1));

        View list = popup().getContentView();
        type(list, R.id.search_item, "Batch Gym");
        RecyclerView found = list.findViewById(R.id.src_recycler_view);
        // Searching for the batch name pages the same way, 50, 100 and then 110, and ends on the
        // first customer added.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 50);
        lastRow(found);
        waitFor(() -> found.getAdapter().getItemCount() == 100);
        lastRow(found);
        waitFor(() -> found.getAdapter().getItemCount() == 110);
        assertEquals("Batch Gym 100", text(lastRow(found), R.id.client_line_1));
    }

    /** Scrolls a list to its last row and returns that row's view. */
    private static View lastRow(RecyclerView rv) {
        // Scrolling first lets the last row be laid out and bound before row fetches its view.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        return row(rv, rv.getAdapter().getItemCount() - 1);
    }

    @Test
    public void addCustomerRefusesAKnownMobileAndAddsANewOne() {
        // Registers PhoneData for the contacts authority, so the contact that the app saves after
        // adding a customer is captured in inserted.
        PhoneData book = Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        open();
        screen.findViewById(R.id.add_customer).performClick();
        later(200);
        View form = popup().getContentView();
        View submit = form.findViewById(R.id.btn_subm);

        // The form checks its fields in order, and a blank mobile is refused first.
        submit.performClick();
        assertEquals("Mobile field is blank", ShadowToast.getTextOfLatestToast());

        // A mobile that is already known is refused with a toast naming who added it, and the rest
        // of the form stays hidden.
        type(form, R.id.ed_mobile_1, "9820011111");
        submit.performClick();
        waitFor(() -> "This No. already added by Ravi Sharma, Name of Power House Gym".equals(
                ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, form.findViewById(R.id.lin_othr).getVisibility());

        // An unknown mobile reveals the remaining fields; submitting again then checks the name.
        type(form, R.id.ed_mobile_1, "9820099999");
        submit.performClick();
        waitFor(() -> form.findViewById(R.id.lin_othr).getVisibility() == View.VISIBLE);
        submit.performClick();
        assertEquals("Name field is blank", ShadowToast.getTextOfLatestToast());

        type(form, R.id.bl_name, "Gold Gym");
        type(form, R.id.bl_city, "Nashik");
        type(form, R.id.bl_address, "3, College Road");
        type(form, R.id.bl_email, "gold@gym.example");
        submit.performClick();
        // Once it is added, the new customer fills the bill-to fields and the add popup closes.
        waitFor(() -> text(R.id.bl_name).equals("Gold Gym"));
        assertEquals("Customer added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("9820099999", text(R.id.bl_mobile));
        assertEquals("Nashik", text(R.id.bl_city));
        assertEquals("4", screen.stBillToId);
        assertFalse(popup().isShowing());
        // The backend is asked directly for the new mobile to confirm that the name was stored.
        assertTrue(get("manage_customer.php?u_id=1&keyword=9820099999").contains("\"name\":\"Gold Gym\""));

        // User 1 also keeps the new customer in the phone's contacts.
        List<String> saved = new ArrayList<>();
        // Each saved contact row carries its value in DATA1; the name row holds the customer name
        // with the app's display name and " - APP" added in brackets.
        for (ContentValues v : book.inserted) {
            saved.add(v.getAsString(ContactsContract.Data.DATA1));
        }
        assertTrue(saved.contains("Gold Gym (" + app.getString(R.string.display_name) + " - APP)"));
        assertTrue(saved.contains("9820099999"));
    }

    @Test
    public void refusedSearchAddUpdateAndMobileCheckAreSentOnce() throws Exception {
        open();
        row(chooser(), 1).findViewById(R.id.select_client).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        View edit = popup().getContentView();
        // After the positive answer to the update dialog, the edit form is shown; a refused update
        // is sent once and its submit button comes back.
        AtomicInteger updates = refuse("edit_customer.php");
        edit.findViewById(R.id.btn_subm).performClick();
        askedOnce(updates);
        waitFor(() -> edit.findViewById(R.id.btn_subm).getVisibility() == View.VISIBLE);
        popup().dismiss();

        chooser();
        View list = popup().getContentView();
        // A refused search is sent once, and the list's progress bar is hidden again afterwards.
        AtomicInteger searches = refuse("manage_customer.php");
        type(list, R.id.search_item, "Fit Zone");
        askedOnce(searches);
        waitFor(() -> list.findViewById(R.id.dpbar).getVisibility() == View.GONE);
        popup().dismiss();

        screen.findViewById(R.id.add_customer).performClick();
        later(200);
        View form = popup().getContentView();
        View submit = form.findViewById(R.id.btn_subm);
        type(form, R.id.ed_mobile_1, "9820099999");
        submit.performClick();
        waitFor(() -> form.findViewById(R.id.lin_othr).getVisibility() == View.VISIBLE);
        type(form, R.id.bl_name, "Gold Gym");
        // The add request is refused only after the mobile check has passed, so that check runs
        // normally before this step.
        AtomicInteger adds = refuse("add_customer.php");
        submit.performClick();
        askedOnce(adds);
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.pbar_subm).getVisibility());

        // A refused mobile check resets the form: the other fields are hidden again, and the
        // bill-to name stays empty.
        AtomicInteger checks = refuse("verify_cusmobile.php");
        submit.performClick();
        askedOnce(checks);
        waitFor(() -> submit.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.lin_othr).getVisibility());
        assertEquals("", text(R.id.bl_name));
    }

    @Test
    public void updateAChosenCustomerKeepsTheNewDetails() {
        open();
        row(chooser(), 1).findViewById(R.id.select_client).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        View form = popup().getContentView();
        // The chosen customer's mobile is shown as plain text rather than as a field to edit, and
        // the name is filled in.
        assertEquals("9820011111", text(form, R.id.tv_mobile));
        assertEquals("Power House Gym", text(form, R.id.bl_name));

        // Clearing the name is refused with a toast.
        type(form, R.id.bl_name, "");
        form.findViewById(R.id.btn_subm).performClick();
        assertEquals("Name field is blank", ShadowToast.getTextOfLatestToast());

        type(form, R.id.bl_name, "Power House Fitness");
        type(form, R.id.bl_city, "Thane");
        form.findViewById(R.id.btn_subm).performClick();
        waitFor(() -> text(R.id.bl_name).equals("Power House Fitness"));
        assertEquals("Customer updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Thane", text(R.id.bl_city));
        assertEquals("9820011111", text(R.id.bl_mobile));
        // The bill-to id stays the chosen customer's, and the backend query below shows the new
        // name and city were kept.
        assertEquals("1", screen.stBillToId);
        String kept = get("manage_customer.php?u_id=1&keyword=9820011111");
        assertTrue(kept, kept.contains("\"name\":\"Power House Fitness\"") && kept.contains("\"city\":\"Thane\""));
    }

    @Test
    public void mobileFilledFromTheCallLogAndThePhoneBook() {
        PhoneData log = Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
        // A row holds id, number, cached name, type, date and duration. A duration of "125"
        // seconds is shown as 2m 5s (125 = 2 × 60 + 5), and the space in the number is dropped
        // when it fills the form.
        log.calls.add(new Object[]{1, "98200 77777", "Asha Verma", CallLog.Calls.INCOMING_TYPE, 1767225600000L, "125"});
        PhoneData book = Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        // The first contact has no phone, so its HAS_PHONE_NUMBER is 0 and the picker lists only
        // the second contact.
        book.contacts.add(new String[]{"1", "Office Landline", "", "", ""});
        book.contacts.add(new String[]{"2", "Vikram Rao", "98200 88888", "vikram@mail.example", "7, Hill Road"});
        open();
        screen.findViewById(R.id.add_customer).performClick();
        later(200);
        PopupWindow add = popup();
        View form = add.getContentView();

        // Each mobile field has its own call log and phone book buttons; the call log button for
        // mobile 1 fills in the name and that mobile, then closes its popup.
        form.findViewById(R.id.ib_clog_1).performClick();
        PopupWindow logPopup = nextPopup(add);
        RecyclerView calls = logPopup.getContentView().findViewById(R.id.recycler_view);
        assertEquals(1, calls.getAdapter().getItemCount());
        View call = row(calls, 0);
        assertEquals("Asha Verma (2m 5s)", text(call, R.id.tv_c_name));
        call.findViewById(R.id.ll_main).performClick();
        assertEquals("Asha Verma", text(form, R.id.bl_name));
        assertEquals("9820077777", text(form, R.id.ed_mobile_1));

        assertFalse(logPopup.isShowing());

        // The phone book button for mobile 2 fills in the name, mobile 2, email and address, and
        // leaves mobile 1 unchanged.
        form.findViewById(R.id.ib_pbook_2).performClick();
        PopupWindow bookPopup = nextPopup(logPopup);
        RecyclerView people = bookPopup.getContentView().findViewById(R.id.recycler_view);
        assertEquals(1, people.getAdapter().getItemCount());
        row(people, 0).findViewById(R.id.ll_main).performClick();
        assertEquals("Vikram Rao", text(form, R.id.bl_name));
        assertEquals("9820088888", text(form, R.id.ed_mobile_2));
        assertEquals("vikram@mail.example", text(form, R.id.bl_email));
        assertEquals("7, Hill Road", text(form, R.id.bl_address));
        assertEquals("9820077777", text(form, R.id.ed_mobile_1));
        assertFalse(bookPopup.isShowing());
    }

    private String get(String query) {
        // Reads a backend API reply as UTF-8 text for checks that go around the screen; any
        // failure is rethrown unchecked, so callers need no throws clause.
        try (InputStream in = new URL(backend.url() + "api/" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The phone's call log and contacts, for the test: answers the app's queries of the platform's
     * "call_log" and "com.android.contacts" providers and keeps the contacts it inserts.
     */
    public static class PhoneData extends ContentProvider {

        /** _id, number, cached name, type, date, duration. */
        final List<Object[]> calls = new ArrayList<>();
        /** _id, display name, phone, email, address; no phone means none. */
        final List<String[]> contacts = new ArrayList<>();
        /**
         * Every ContentValues the app inserts, in order; its size also gives the id that insert
         * returns.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers by authority and by first path segment; projection, selection arguments and sort
         * are used only in the branches that read them, and any other path is treated as a data
         * query for one contact.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // Call log queries get every stored call, with selection and sort ignored.
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                MatrixCursor c = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                        CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION});
                for (Object[] call : calls) {
                    c.addRow(call);
                }
                return c;
            }
            if (path.get(0).equals("contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                List<String[]> rows = new ArrayList<>(contacts);
                // Only a descending _id sort is honoured, comparing ids as numbers, so "10" sorts
                // above "9".
                if (sort != null && sort.equals(ContactsContract.Contacts._ID + " DESC")) {
                    rows.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
                }
                for (String[] p : rows) {
                    // The first selection argument is a name filter, with SQL % wildcards stripped
                    // and case ignored; with no arguments the key is empty and matches every
                    // contact.
                    String key = args == null ? "" : args[0].replace("%", "").toLowerCase();
                    if (p[1].toLowerCase().contains(key)) {
                        // HAS_PHONE_NUMBER is 1 only when the phone field is not empty.
                        c.addRow(new Object[]{p[0], p[1], p[2].isEmpty() ? 0 : 1});
                    }
                }
                return c;
            }
            // Phone lookup: path segment 1 is the number, compared with each stored phone after
            // its spaces are removed.
            if (path.get(0).equals("phone_lookup")) {
                // The cursor takes the caller's projection but fills _id, phone and name in that
                // fixed order, so it matches only a projection listed in that order.
                MatrixCursor c = new MatrixCursor(projection);
                for (String[] p : contacts) {
                    if (p[2].replace(" ", "").equals(path.get(1))) {
                        c.addRow(new Object[]{p[0], p[2], p[1]});
                    }
                }
                return c;
            }
            // data/phones, data/emails, data/postals for one contact_id.
            int field = path.get(1).equals("phones") ? 2 : path.get(1).equals("emails") ? 3 : 4;
            // Path segment 1 picks the column: phones gives 2, emails gives 3 and anything else
            // the address, 4. args[0] is the contact id, and a contact whose field is empty gives
            // no row.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1});
            for (String[] p : contacts) {
                if (p[0].equals(args[0]) && !p[field].isEmpty()) {
                    c.addRow(new Object[]{p[0], p[field]});
                }
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Returns the given URI with the insert count appended, for example id 3 after the
            // third insert.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
