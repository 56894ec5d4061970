package com.talvaza.greylinefitness;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaza.greylinefitness.window.appLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStub;

/**
 * The README's start command: opens the launcher (window.appLogin) under Robolectric, the app's host here,
 * against the backend stand-in on 127.0.0.1, and prints what the screen shows.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendStub backend = BackendStub.start(0);
        System.setProperty("backend.url", backend.url());
        try {
            Activity launcher = Robolectric.buildActivity(appLogin.class).setup().get();
            System.out.println("Started " + launcher.getClass().getName() + " against " + backend.url());
            print(launcher.getWindow().getDecorView(), "  ");
        } finally {
            backend.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence hint = view instanceof EditText ? ((EditText) view).getHint() : null;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (hint != null ? "[" + hint + "] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
