package com.talvaza.greylinefitness.other;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The shop backend's base address, read by every request and image URL of the app, and the one
 * request queue that every request goes through.
 * The system property "backend.url" points it elsewhere (the stand-in in stubs/ on this machine).
 */
public class Backend {

    private static RequestQueue queue;

    public static String url() {
        return System.getProperty("backend.url", "https://quotation-api.example/");
    }

    public static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
