package com.talvaza.greylinefitness.ftime;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * BApplication puts an asset font in place of a default
 * typeface ("SERIF"), so views and themes that use that family get the asset font.
 */
public class TypefaceUtil {

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
