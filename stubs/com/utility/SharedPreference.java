// Stand-in for the maker's com.utility.SharedPreference (written from its callers): typed values kept
// in the app's SharedPreferences file (named after the package), opened private.
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    public enum PreferenceMode {
        MODE_PRIVATE
    }

    // MODE_PRIVATE, the only mode, is the one the file is always opened in.
    public static void setPreferenceMode(Context context, PreferenceMode mode) {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return preferences(context).getFloat(key, defaultValue);
    }

    public static void setFloat(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }
}
