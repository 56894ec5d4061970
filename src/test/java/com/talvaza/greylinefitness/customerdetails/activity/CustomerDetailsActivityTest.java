/*
 * Reaches customer lookup through the fifth home tile, whose dialog takes a mobile number and
 * starts CustomerDetailsActivity with it as the "Number" extra. The details screen fills in name,
 * city, address, email and mobile from the lookup reply, or shows "No customer found" when there
 * is no match or the request is refused. Each test builds the started activity itself from the
 * intent recorded on the home activity, because Robolectric records a started activity without
 * launching it.
 */
package com.talvaza.greylinefitness.customerdetails.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomerDetailsActivityTest extends BackendTest {

    private HomeActivity home;
    /**
     * The dialog opened by the tile; openTheSheet sets it before every test, and enter uses it.
     */
    private Dialog sheet;

    /**
     * The home list must be measured and laid out before its fifth row can be found and clicked.
     */
    @Before
    public void openTheSheet() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = home.findViewById(R.id.rv_home);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        // The fifth tile is "Customer Details".
        rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.cv_item).performClick();
        sheet = ShadowDialog.getLatestDialog();
    }

    /**
     * Types the number into the dialog and presses its next control, which either shows a toast or
     * records an intent on the home activity.
     */
    private void enter(String number) {
        ((EditText) sheet.findViewById(R.id.editNext)).setText(number);
        sheet.findViewById(R.id.linearNext).performClick();
    }

    private static String text(CustomerDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void knownNumberShowsTheCustomer() {
        enter("9820011111");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("9820011111", next.getStringExtra("Number"));
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, next).setup().get();

        // The fields stay empty until the lookup reply arrives, so the name is polled first.
        waitFor(() -> !text(details, R.id.tv_name).isEmpty());
        assertEquals("Power House Gym", text(details, R.id.tv_name));
        assertEquals("Mumbai", text(details, R.id.tv_city));
        assertEquals("Shop 4, Linking Road", text(details, R.id.tv_address));
        assertEquals("owner@powerhouse.example", text(details, R.id.tv_email));
        assertEquals("9820011111", text(details, R.id.tv_mobile));
    }

    @Test
    public void shortNumberIsRefusedAndUnknownNumberFindsNoCustomer() {
        // Eight digits are refused with a toast, and no screen is started; ten unknown digits do
        // open the details screen, which reports the miss and leaves the name empty.
        enter("98200111");
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        enter("9000000000");
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> !text(details, R.id.tv_msg).isEmpty());
        assertEquals("No customer found", text(details, R.id.tv_msg));
        assertEquals("", text(details, R.id.tv_name));
    }

    @Test
    public void refusedLookUpFindsNoCustomerAndAddsNoRequestThreads() throws Exception {
        refuse("manage_customer.php");
        enter("9820011111");
        Intent next = shadowOf(home).getNextStartedActivity();
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, next).setup().get();
        waitFor(() -> !text(details, R.id.tv_msg).isEmpty());
        assertEquals("No customer found", text(details, R.id.tv_msg));
        // The Volley thread count after one refused lookup is the baseline; a second screen making
        // the same lookup must not raise it.
        long threads = volleyThreads();
        CustomerDetailsActivity again = Robolectric.buildActivity(CustomerDetailsActivity.class, next).setup().get();
        waitFor(() -> !text(again, R.id.tv_msg).isEmpty());
        assertEquals(threads, volleyThreads());
    }
}
