/*
 * Runs at app start. MultiDex is installed in attachBaseContext, which runs before onCreate.
 * onCreate then passes a bundled font asset path to TypefaceUtil to override the SERIF font.
 */
package com.talvaza.greylinefitness.ftime;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class BApplication extends Application {
    String gFont;

    @Override
    public void onCreate() {
        super.onCreate();

        gFont="fonts/alegreya.ttf";

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", gFont);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
