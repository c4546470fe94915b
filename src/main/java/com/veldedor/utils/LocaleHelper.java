package com.veldedor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Gives a context whose resources use the app's chosen language instead of the device's.
 */
public class LocaleHelper {

    /**
     * An empty code leaves the context as it is; otherwise the returned context (and the JVM
     * default locale) use that language, e.g. "fr" or "ar" (right-to-left).
     */
    public static Context wrap(Context context, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return context;
        }
        Locale locale = new Locale(languageCode);
        // This changes formatting for the whole process, e.g. of strings formatted without an
        // explicit locale.
        Locale.setDefault(locale);
        // A copy, so the configuration of the passed context is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Gives a right-to-left layout for languages such as "ar".
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
