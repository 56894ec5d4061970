package com.talvaza.greylinefitness.product_catelogue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.itextpdf.text.pdf.PdfReader;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class ProductCatelogTest extends BackendTest {

    /** FileProvider keeps the roots it read in a static cache; each test has its own files directory. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static View row(Activity activity, int rvId, int position) {
        RecyclerView rv = activity.findViewById(rvId);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the progress dialog to go; checks the share intent and returns the shared PDF's page count. */
    private int sharedPdfPages(Activity screen, File pdf) throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.eqp.anupfitness.fileProvider", uri.getAuthority());
        assertEquals(pdf.getName(), uri.getLastPathSegment());
        assertTrue(pdf.exists());
        PdfReader reader = new PdfReader(pdf.getPath());
        int pages = reader.getNumberOfPages();
        reader.close();
        return pages;
    }

    @Test
    public void catalogueSharesOneToolOrAllAsPdf() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The third tile is "Product Catalogue".
        row(home, R.id.rv_home, 2).findViewById(R.id.cv_item).performClick();
        ProductCatelog catalogue = Robolectric.buildActivity(ProductCatelog.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        row(catalogue, R.id.rvCatelog, 3).performClick();
        SubCatelogActivity series = Robolectric.buildActivity(SubCatelogActivity.class,
                shadowOf(catalogue).getNextStartedActivity()).setup().get();
        assertEquals("TREADMILLS", series.getSupportActionBar().getTitle().toString());

        row(series, R.id.recyclerCate, 1).performClick();
        SubCChildProduct tools = Robolectric.buildActivity(SubCChildProduct.class,
                shadowOf(series).getNextStartedActivity()).setup().get();
        assertEquals("BOX SERIES", tools.getSupportActionBar().getTitle().toString());
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File pdf = new File(tools.getExternalFilesDir(""), tools.getString(R.string.app_name)
                + "/Catelogue/TREADMILLS_BOX SERIES.pdf");
        row(tools, R.id.rv_pcChild, 0).findViewById(R.id.tv_share).performClick();
        assertEquals(1, sharedPdfPages(tools, pdf));

        assertTrue(pdf.delete());
        shadowOf(tools).clickMenuItem(R.id.menu_select_all);
        assertTrue(sharedPdfPages(tools, pdf) > 1);
    }
}
