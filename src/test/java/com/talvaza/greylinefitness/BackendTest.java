package com.talvaza.greylinefitness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Runs each test against a fresh backend stand-in on 127.0.0.1, with a seeded user signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendStub backend;
    protected Context app;

    @Before
    public void startBackend() {
        backend = BackendStub.start(0);
        System.setProperty("backend.url", backend.url());
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("teraSession", Context.MODE_PRIVATE).edit()
                .putString("uId", "1").putString("uName", "Ravi Sharma")
                .putString("uMobile", "9876500001").putString("orgId", "1").commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper run, with Volley's answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
