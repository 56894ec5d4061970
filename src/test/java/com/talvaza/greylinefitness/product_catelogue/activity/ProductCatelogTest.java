/*
 * Follows the catalogue from the third home tile through its category list and series list to the
 * tool list, checking the action bar titles on the way, and then shares the tools as a PDF.
 * Sharing one row must produce a one-page file, and the select-all menu a file with more pages.
 * watchShare records the page count at the moment the share is posted, so the test also shows that
 * each file was complete before it was shared.
 */
package com.talvaza.greylinefitness.product_catelogue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class ProductCatelogTest extends BackendTest {

    @Test
    public void catalogueSharesOneToolOrAllAsPdf() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The third tile is "Product Catalogue".
        row(home.findViewById(R.id.rv_home), 2).findViewById(R.id.cv_item).performClick();
        ProductCatelog catalogue = Robolectric.buildActivity(ProductCatelog.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Row 3 of the catalogue is the treadmill category and row 1 of its series is the box
        // series; the titles checked below depend on the backend returning that order.
        row(catalogue.findViewById(R.id.rvCatelog), 3).performClick();
        SubCatelogActivity series = Robolectric.buildActivity(SubCatelogActivity.class,
                shadowOf(catalogue).getNextStartedActivity()).setup().get();
        assertEquals("TREADMILLS", series.getSupportActionBar().getTitle().toString());

        row(series.findViewById(R.id.recyclerCate), 1).performClick();
        SubCChildProduct tools = Robolectric.buildActivity(SubCChildProduct.class,
                shadowOf(series).getNextStartedActivity()).setup().get();
        assertEquals("BOX SERIES", tools.getSupportActionBar().getTitle().toString());
        // Writing the PDF needs the storage permission, granted here just before the share.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The file sits in a Catelogue folder under the app-name folder and is named by category
        // and series, joined with an underscore.
        File pdf = new File(tools.getExternalFilesDir(""), tools.getString(R.string.app_name)
                + "/Catelogue/TREADMILLS_BOX SERIES.pdf");
        AtomicInteger pagesAtShare = watchShare(tools, pdf);
        row(tools.findViewById(R.id.rv_pcChild), 0).findViewById(R.id.tv_share).performClick();
        assertEquals(1, sharedPdfPages(tools, pdf));
        // The PDF was already whole when its share was posted to the UI thread.
        assertEquals(1, pagesAtShare.get());

        // Deleting the first file, which also proves it was written, makes the select-all share
        // create a new one whose page count is then checked.
        assertTrue(pdf.delete());
        shadowOf(tools).clickMenuItem(R.id.menu_select_all);
        assertTrue(sharedPdfPages(tools, pdf) > 1);
        assertTrue(pagesAtShare.get() > 1);
    }
}
