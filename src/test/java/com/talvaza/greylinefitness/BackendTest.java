package com.talvaza.greylinefitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Runs each test against a fresh backend stand-in on 127.0.0.1, with a seeded user signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendStub backend;
    protected Context app;

    @Before
    public void startBackend() throws Exception {
        // FileProvider caches its roots statically, while each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        backend = BackendStub.start(0);
        System.setProperty("backend.url", backend.url());
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("teraSession", Context.MODE_PRIVATE).edit()
                .putString("uId", "1").putString("uName", "Ravi Sharma")
                .putString("uMobile", "9876500001").putString("orgId", "1").commit();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // The snackbar queue is static: a snackbar that a closed screen still shows would hold back
        // the next test's.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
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

    /** The row view at a position, after laying the list out. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 10000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The callback of the ItemTouchHelper the screen attached to a list (what a swipe or drag calls). */
    public static ItemTouchHelper.Callback touchCallback(RecyclerView rv) throws Exception {
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper");
    }

    public static void swipe(RecyclerView rv, int position, int direction) throws Exception {
        row(rv, position);
        touchCallback(rv).onSwiped(rv.findViewHolderForAdapterPosition(position), direction);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slides a line to the right with a finger, as a user swipes, and lets the row settle. */
    public static void slideRight(RecyclerView rv, int position) {
        View line = row(rv, position);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        float y = line.getTop() + line.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 90, y, 0));
            rv.draw(canvas);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 910, y, 0));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            rv.draw(canvas);
        }
    }

    /** Picks a date in the date picker the last tap opened. */
    public static void pickDate(int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the progress dialog to go; checks the share intent and returns the shared PDF's page count. */
    public static int sharedPdfPages(Activity screen, File pdf) throws Exception {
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

    /**
     * Reads the PDF each time the screen posts to the UI thread from another thread (its share);
     * the returned count gets the page count then, or -1 while the file is not yet a whole PDF.
     */
    public static AtomicInteger watchShare(Activity screen, File pdf) {
        AtomicInteger pagesAtShare = new AtomicInteger();
        ReflectionHelpers.setField(Activity.class, screen, "mHandler", new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    try {
                        PdfReader reader = new PdfReader(pdf.getPath());
                        pagesAtShare.set(reader.getNumberOfPages());
                        reader.close();
                    } catch (IOException e) {
                        pagesAtShare.set(-1);
                    }
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        });
        return pagesAtShare;
    }

    /** Calls the backend stand-in directly: a GET, or a form POST when a form is given. */
    public String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The stand-in's HTTP server, for a test that answers one endpoint its own way. */
    public HttpServer server() throws Exception {
        Field server = BackendStub.class.getDeclaredField("server");
        server.setAccessible(true);
        return (HttpServer) server.get(backend);
    }

    /**
     * Makes the stand-in refuse every call to an api endpoint with 401, which Volley hands to the
     * request's retry policy; returns the count of calls it received.
     */
    public AtomicInteger refuse(String endpoint) throws Exception {
        AtomicInteger calls = new AtomicInteger();
        server().createContext("/api/" + endpoint, ex -> {
            calls.incrementAndGet();
            byte[] body = "Unauthorized".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(401, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return calls;
    }

    /** Makes the stand-in answer an api endpoint with the given JSON; returns the forms posted to it, decoded. */
    public List<String> answer(String endpoint, String json) throws Exception {
        List<String> forms = new CopyOnWriteArrayList<>();
        server().createContext("/api/" + endpoint, ex -> {
            forms.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return forms;
    }

    /** Waits for a refused endpoint's first call, then checks that no second one follows. */
    public static void askedOnce(AtomicInteger calls) throws InterruptedException {
        waitFor(() -> calls.get() > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
    }

    /** Volley's live network threads: a screen that makes a new request queue per request adds four each time. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }
}
