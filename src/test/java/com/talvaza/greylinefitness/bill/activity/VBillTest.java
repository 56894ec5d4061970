/*
 * Opens VBill on a bill created through EBillTest.postBill, then loads its three products, moves
 * one row, sets the price and bank options and generates a PDF that is handed to a share intent.
 * The PDF is read back with iText to check the heading, the printed total, the absence of bank
 * details and that the product order follows the moved row. The second test refuses first the
 * products request and then the bill request, and checks that each is sent once and that the
 * screen's dialog closes.
 */
package com.talvaza.greylinefitness.bill.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.suke.widget.SwitchButton;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.bill.adapter.SwapPAdapter;
import com.talvaza.greylinefitness.quotation.editquotation.EBillTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class VBillTest extends BackendTest {

    @Test
    public void reorderedBillWithoutBankDetailsIsWrittenAsPdfAndShared() throws Exception {
        // postBill takes products joined by '|' with '~' between fields; the three %d slots set
        // the quantities 2, 1 and 1, and the last argument is the bill total that the PDF must
        // print exactly as given.
        String id = EBillTest.postBill(this, String.format("Motorised Treadmill~TRD01~85000~%d~85000~Belt~treadmill.jpg~1~GT-100~4~2026-12-10|"
                + "Hex Dumbbell Set 2.5-25 kg~DMB05~48000~%d~48000~Rack~dumbbell_set.jpg~5~GD-500~11~2026-12-10|"
                + "Flat Incline Decline Bench~BEN07~18000~%d~18000~Pads~bench.jpg~7~GF-700~8~2026-12-10|", 2, 1, 1), "323105");
        VBill screen = Robolectric.buildActivity(VBill.class, new Intent(app, VBill.class).putExtra("billId", id)).setup().get();
        RecyclerView products = screen.findViewById(R.id.rv_products);
        // Products load after the reply, so the adapter is polled until all three rows are
        // present.
        waitFor(() -> products.getAdapter().getItemCount() == 3);

        // The treadmill goes from first to last.
        ((SwapPAdapter) products.getAdapter()).onRowMoved(0, 2);
        // After onRowMoved, the list is measured and laid out so that position 2 has a bound row
        // to read back.
        products.measure(0, 0);
        products.layout(0, 0, 1000, 5000);
        assertEquals("Motorised Treadmill",
                ((TextView) products.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_name)).getText().toString());

        // A fixed format sets the switches and hides them; custom shows them as they stand.
        SwitchButton price = screen.findViewById(R.id.sw_price);
        // The fixed formats set the switches themselves: without price unchecks the price switch
        // and hides the custom panel, and standard checks it. Only custom shows the panel, so a
        // switch such as the bank one can then be set by hand.
        screen.findViewById(R.id.rb_without_price).performClick();
        assertFalse(price.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.lin_custom).getVisibility());
        screen.findViewById(R.id.rb_standard).performClick();
        assertTrue(price.isChecked());
        screen.findViewById(R.id.rb_custom).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_custom).getVisibility());
        ((SwitchButton) screen.findViewById(R.id.sw_bank)).toggle(false);

        // Generating writes the file and then starts the share, so waiting for a started activity
        // also waits for the PDF.
        screen.findViewById(R.id.bttn_generate).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // The file name is built from the bill id under the app's external files directory, so the
        // file can be found without reading the intent.
        File pdf = new File(screen.getExternalFilesDir(""), "Greyline Fitness/PI_" + id + ".pdf");
        assertTrue(pdf.isFile());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must use the app's FileProvider authority and end with the file's name.
        assertEquals("com.eqp.anupfitness.fileProvider", uri.getAuthority());
        assertEquals(pdf.getName(), uri.getLastPathSegment());

        // PdfReader numbers pages from 1, so the loop runs up to getNumberOfPages inclusive and
        // joins the text of every page.
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        String s = text.toString();
        assertTrue(s, s.contains("Power House Gym"));
        assertTrue(s, s.contains("P : 022-26870011, 9876500100"));
        // indexOf returns -1 for a missing name; requiring that the dumbbell index is not negative
        // and that the three indexes increase proves that all three are printed and that the moved
        // treadmill comes last.
        int dumbbells = s.indexOf("Hex Dumbbell Set"), bench = s.indexOf("Flat Incline Decline Bench"), treadmill = s.indexOf("Motorised Treadmill");
        assertTrue(s, 0 <= dumbbells && dumbbells < bench && bench < treadmill);
        assertTrue(s, s.contains("Total: 323105"));
        // The bank switch was turned off before generating, so neither the heading nor the account
        // number may appear.
        assertFalse(s, s.contains("Bank Details") || s.contains("001234567890"));
    }

    @Test
    public void refusedBillAndItsProductsAreAskedForOnce() throws Exception {
        String id = EBillTest.postBill(this, "Motorised Treadmill~TRD01~85000~1~85000~Belt~treadmill.jpg~1~GT-100~4~2026-12-10|", "85000");
        Intent open = new Intent(app, VBill.class).putExtra("billId", id);
        // Refusing the products request must leave the list with no rows once the screen's dialog
        // has closed.
        AtomicInteger products = refuse("bill_product.php");
        VBill screen = Robolectric.buildActivity(VBill.class, open).setup().get();
        askedOnce(products);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_products)).getAdapter().getItemCount());

        // A fresh screen on the same intent then has its bill request refused, checked the same
        // way.
        AtomicInteger bills = refuse("manage_bill.php");
        Robolectric.buildActivity(VBill.class, open).setup();
        askedOnce(bills);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
