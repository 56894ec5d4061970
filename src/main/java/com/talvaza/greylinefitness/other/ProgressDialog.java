package com.talvaza.greylinefitness.other;

import android.content.Context;

public class ProgressDialog {

    /**
     * Each instance holds its own dialog, so dismissDialog closes the one that instance showed.
     */
    public android.app.ProgressDialog progressBar;

    public ProgressDialog(Context context, String text) {
        progressBar = new android.app.ProgressDialog(context);
        progressBar.setMessage(text);
        progressBar.show();
    }


    public void dismissDialog() {
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }
}
