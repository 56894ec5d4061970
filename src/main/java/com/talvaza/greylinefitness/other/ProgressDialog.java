package com.talvaza.greylinefitness.other;

import android.content.Context;

public class ProgressDialog {

    /**
     * Static, so each new instance replaces it and dismissDialog closes only the latest one.
     */
    public static android.app.ProgressDialog progressBar;

    public ProgressDialog(Context context, String text) {
        progressBar = new android.app.ProgressDialog(context);
        progressBar.setMessage(text);
        progressBar.show();
    }


    public static void dismissDialog() {
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }
}
