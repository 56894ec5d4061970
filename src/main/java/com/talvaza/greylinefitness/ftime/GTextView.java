package com.talvaza.greylinefitness.ftime;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * MQuotationl hands over the action bar title this way to set
 * its font.
 */
public class GTextView {

    public interface OnTextViewFound {
        void onTextViewFound(TextView textView);
    }

    /**
     * Finds the TextView whose text equals the given text in the activity's window and hands it to
     * the callback; nothing is called when none matches. The search runs once the decor view has
     * handled its pending work, since the caller runs it from onCreate.
     */
    public static void scanForTextViewWithText(Activity activity, String text, OnTextViewFound callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(() -> {
            TextView textView = findTextView(decorView, text);
            if (textView != null) {
                callback.onTextViewFound(textView);
            }
        });
    }

    private static TextView findTextView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                TextView found = findTextView(viewGroup.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
