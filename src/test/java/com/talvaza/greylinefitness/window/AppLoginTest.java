package com.talvaza.greylinefitness.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.BackendTest;
import com.talvaza.greylinefitness.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppLoginTest extends BackendTest {

    private appLogin login;

    @Before
    public void signedOut() {
        app.getSharedPreferences("teraSession", Context.MODE_PRIVATE).edit().clear().commit();
        login = Robolectric.buildActivity(appLogin.class).setup().get();
    }

    private void signIn(String mobile, String password) {
        ((EditText) login.findViewById(R.id.ed_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void seededUserLandsOnHomeWithTheSession() {
        signIn("9876500002", "meena123");
        waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences session = app.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        assertEquals("2", session.getString("uId", ""));
        assertEquals("Meena Iyer", session.getString("uName", ""));
        assertEquals("9876500002", session.getString("uMobile", ""));
        assertEquals("2", session.getString("orgId", ""));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        signIn("9876500002", "");
        assertEquals("Password field is blank", ShadowToast.getTextOfLatestToast());
        signIn("", "meena123");
        assertEquals("Mobile field is blank", ShadowToast.getTextOfLatestToast());

        signIn("9876500002", "wrong");
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("teraSession", Context.MODE_PRIVATE).getString("uId", ""));
    }

    @Test
    public void refusedSignInShowsItsFailureAndAddsNoRequestThreads() throws Exception {
        refuse("login.php");
        signIn("9876500002", "meena123");
        waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        long threads = volleyThreads();
        signIn("9876500002", "meena123");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(threads, volleyThreads());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
