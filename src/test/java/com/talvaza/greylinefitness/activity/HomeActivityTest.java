/*
 * Checks the home screen against the backend that BackendTest runs: the image slider, the version
 * label, the five dashboard tiles, the download of the organisation's top and bottom terms into
 * the "teraSession" preferences, and the logout that empties both preference files and returns to
 * login. Each test seeds preferences with commit() before building the activity, so the values are
 * on disk when it starts. It then polls with waitFor or idles the main looper, because the terms
 * arrive with a network reply rather than during setup().
 */
package com.talvaza.greylinefitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.window.appLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

public class HomeActivityTest extends BackendTest {

    /**
     * Every test reads and writes this same "teraSession" file, so a key seeded here is visible to
     * the activity built afterwards, and the logout test can check that it ends up empty.
     */
    private SharedPreferences session() {
        return app.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
    }

    /**
     * A RecyclerView binds no rows until it has been measured and laid out; the 1000 by 5000 pixel
     * box gives the tiles room, so findViewHolderForAdapterPosition has a bound row to return.
     */
    private static String tileTitle(RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.dash_text))
                .getText().toString();
    }

    @Test
    public void homeShowsSliderVersionTilesAndStoresTheOrganisationsTerms() {
        // Meena Iyer works for organisation 2: its terms, not the first organisation's, are stored.
        session().edit().putString("uId", "2").putString("uName", "Meena Iyer").putString("orgId", "2").commit();
        // setup() takes the activity through create, start and resume, so the slider, the version
        // label and the tile list are already built when the asserts run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertNotNull(((SliderLayout) home.findViewById(R.id.top_slider)).getCurrentSlider());
        assertEquals("V1.0.1", ((TextView) home.findViewById(R.id.tvVersion)).getText().toString());
        RecyclerView rv = home.findViewById(R.id.rv_home);
        // Five tiles: positions 0 and 1 are checked by title here, while the other tests rely on
        // positions 2, 3 and 4 being the catalogue, pricing and customer tiles.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Quotation", tileTitle(rv, 0));
        assertEquals("Proforma Invoice (PI)", tileTitle(rv, 1));

        // Terms are saved only after the network reply, so the test waits for the first top term
        // and then reads the rest, expecting top terms numbered at least to 3 and bottom terms to
        // 10.
        waitFor(() -> !session().getString("topterm_1", "").isEmpty());
        assertEquals("Thank you for your interest in our products.", session().getString("topterm_1", ""));
        assertEquals("This offer is valid for 30 days.", session().getString("topterm_3", ""));
        assertEquals("Delivery in 3 weeks.", session().getString("bottomterm_1", ""));
        assertEquals("We look forward to serving you.", session().getString("bottomterm_10", ""));
    }

    @Test
    public void refusedTermsAreAskedForOnce() throws Exception {
        // With no terms stored, the screen asks for them; refuse gives a counter that askedOnce
        // uses to check the refused request is sent a single time, and no term is saved.
        AtomicInteger calls = refuse("organization_details.php");
        Robolectric.buildActivity(HomeActivity.class).setup();
        askedOnce(calls);
        assertEquals("", session().getString("topterm_1", ""));
    }

    @Test
    public void storedTermsAreNotFetchedAgain() {
        // With a top and a bottom term already stored, the screen should not fetch again. Fifty
        // rounds of a 10 ms sleep and a looper idle give any reply about half a second to arrive,
        // and an empty topterm_2 shows that nothing overwrote the stored set.
        session().edit().putString("topterm_1", "Kept").putString("bottomterm_1", "Kept too").commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Kept", session().getString("topterm_1", ""));
        assertEquals("", session().getString("topterm_2", ""));
    }

    @Test
    public void logoutEmptiesBothPreferenceFilesAndOpensLogin() {
        // A key in "pidata" as well as in the session shows that logout clears both files, not
        // only the one holding the login.
        app.getSharedPreferences("pidata", Context.MODE_PRIVATE).edit().putString("pi", "7").commit();
        session().edit().putString("topterm_1", "Kept").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Logout asks for confirmation first; the positive button carries it out, and the idle
        // lets the work it posted to the main looper finish before the checks.
        home.findViewById(R.id.ivLogout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSharedPreferences("pidata", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(session().getAll().isEmpty());
        // Besides clearing the data, the screen must finish itself and start appLogin.
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(appLogin.class.getName(), next.getComponent().getClassName());
    }
}
