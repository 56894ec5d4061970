/*
 * Follows the price list from the fourth home tile through the category list and series list to
 * the products of one series, and then shares them as PDFs. Choosing deal included in the dialog
 * shown after a series is picked makes the rows show a dealer price, here 1000 on row 1. Sharing
 * one row must give a one-page PDF and select-all a longer one, and watchShare confirms that each
 * file's page count was final when its share was posted.
 */
package com.talvaza.greylinefitness.product_price.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class ProductPriceActivityTest extends BackendTest {

    @Test
    public void priceListSharesOneProductOrAllAsPdf() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fourth tile is "Product Pricing".
        row(home.findViewById(R.id.rv_home), 3).findViewById(R.id.cv_item).performClick();
        ProductPriceActivity categories = Robolectric.buildActivity(ProductPriceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        row(categories.findViewById(R.id.rvPrice), 0).performClick();
        CProductActivity series = Robolectric.buildActivity(CProductActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        assertEquals("BENCHES & RACKS", series.getSupportActionBar().getTitle().toString());

        row(series.findViewById(R.id.rvPrice), 1).performClick();
        // Picking a series opens a price-type dialog, and choosing deal included there is what
        // starts SubChildPriceActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_deal_included).performClick();
        SubChildPriceActivity products = Robolectric.buildActivity(SubChildPriceActivity.class,
                shadowOf(series).getNextStartedActivity()).setup().get();
        assertEquals("BOX SERIES", products.getSupportActionBar().getTitle().toString());
        // Row 1 shows its dealer price with the label and the amount joined without a space.
        assertEquals("Dealer Price:1000",
                ((TextView) row(products.findViewById(R.id.rvSubPrice), 1).findViewById(R.id.textFinal)).getText().toString());
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The file name joins the category title and the series title under the Price folder in
        // the app-name directory.
        File pdf = new File(products.getExternalFilesDir(""), products.getString(R.string.app_name)
                + "/Price/BENCHES & RACKS_BOX SERIES.pdf");
        AtomicInteger pagesAtShare = watchShare(products, pdf);
        row(products.findViewById(R.id.rvSubPrice), 1).findViewById(R.id.lv_share).performClick();
        assertEquals(1, sharedPdfPages(products, pdf));
        // The PDF was already whole when its share was posted to the UI thread.
        assertEquals(1, pagesAtShare.get());

        // The first file is removed, so the select-all share must write its own, longer file.
        assertTrue(pdf.delete());
        shadowOf(products).clickMenuItem(R.id.menu_select_all);
        assertTrue(sharedPdfPages(products, pdf) > 1);
        assertTrue(pagesAtShare.get() > 1);
    }
}
