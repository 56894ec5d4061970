package com.talvaza.greylinefitness.other;

/**
 * The shop backend's base address, read by every request and image URL of the app.
 * The system property "backend.url" points it elsewhere (the stand-in in stubs/ on this machine).
 */
public class Backend {

    public static String url() {
        return System.getProperty("backend.url", "https://quotation-api.example/");
    }
}
