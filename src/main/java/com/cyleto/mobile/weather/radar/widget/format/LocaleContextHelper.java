package com.cyleto.mobile.weather.radar.widget.format;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * Keeps the language chosen in the app ("auto" follows the device) and applies it to a context's
 * resources.
 */
public class LocaleContextHelper {

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, "KEY_LANGUAGE", "auto");
    }

    /**
     * Stores a language tag such as "fr" or "pt-BR", or "auto". It takes effect in contexts that
     * apply the locale after this, such as a restarted activity.
     */
    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, "KEY_LANGUAGE", language);
    }

    public static Locale getLocale(Resources resources) {
        // getLocales() needs API 24. The first entry is the configuration's primary locale.
        return resources.getConfiguration().getLocales().get(0);
    }

    /**
     * Sets the chosen language (or, for "auto", the device's) on the context's resources and the
     * default locale, and returns the same context.
     */
    public static Context applyLocale(Context context) {
        String language = getLanguage(context);
        Locale locale;
        // Case is ignored, so "AUTO" also follows the device.
        if (language.equalsIgnoreCase("auto")) {
            // Resources.getSystem() carries the device's configuration, not the app's overridden
            // one.
            locale = getLocale(Resources.getSystem());
        } else {
            // Only the first two parts are used: "pt-BR" gives language pt and country BR.
            String[] parts = language.split("-");
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        }
        // Also sets the JVM default locale, which is picked up by formatters built with
        // Locale.getDefault(), such as formatDate's.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Works on a copy, so the resources' current configuration is not edited in place before
        // updateConfiguration applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
