/*
 * Loads a font file from the app's assets and writes it into a static Typeface field, chosen by
 * name, through reflection. Code that later reads that field gets the custom font. overrideFont
 * builds the Typeface and then hands it to setTypefaceField.
 */
package com.veldedor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontOverride {
    // Replaces one of Typeface's static default fonts through reflection.
    private static void setTypefaceField(String fieldName, Typeface font) {
        try {
            Field staticField = Typeface.class
                    .getDeclaredField(fieldName);
            staticField.setAccessible(true);
            // A null receiver is enough because the field is static; setAccessible is needed when
            // the field is not public. Both catches pass the exception to Logger.logException,
            // whose body is empty, so an unknown field name leaves the font unchanged with no
            // output.
            staticField.set(null, font);
        } catch (NoSuchFieldException e) {
            Logger.logException("FontsOverride", e);
        } catch (IllegalAccessException e) {
            Logger.logException("FontsOverride", e);
        }
    }


    public static void overrideFont(Context context,
                                    String defaultFontNameToOverride, String customFontFileNameInAssets) {

        // Only the reflection step sits inside a try, so a failure to load the asset here
        // propagates to the caller.
        Typeface customFontTypeface = Typeface.createFromAsset(
                context.getAssets(),
                 customFontFileNameInAssets);
        setTypefaceField(defaultFontNameToOverride, customFontTypeface);

    }


}
