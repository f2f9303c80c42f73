/*
 * Static helpers that read and write small values in Android SharedPreferences, spread over three
 * stores: a file named after the package, one file per key for the SPR booleans, and the default
 * shared preferences for strings, ints, the location API key, the radar type and Gson-serialised
 * objects. A value is found again only through a getter that uses the same store as its setter;
 * saveIntSPR writes the default store while getInt reads the package-named file. Writes use
 * apply(), so they are queued and return before reaching disk.
 */
package com.cyleto.mobile.weather.radar.widget.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.utility.DebugLog;

import java.lang.reflect.Type;

public class PreferenceHelper {

    private static String TAG = "PreferenceHelper";
    private static final String PREFERENCE_NAME = "preference";
    private static final String RADAR_TYPE = "RADAR_TYPE";

    private static Context context;
    /**
     * Shared by getInt and setInt: replaced on each call that has a non-null context, otherwise
     * the store from the previous call is reused.
     */
    private static SharedPreferences sharedPreferences;

    private PreferenceHelper() {
    }

    /**
     * Writes to the package-named file; a null context makes the call do nothing.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // With no context the result is false, whatever defaultValue is.
        if (context == null) return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
       return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * The key is turned into text with String.valueOf, so an enum or number key maps to its name
     * or digits; a read failure, such as a different type stored under the key, is logged and
     * yields defaultValue.
     */
    public static Integer getInt(Context context, Object key, Integer defaultValue) {
        if (context != null)
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getInt(String.valueOf(key), defaultValue);
        } catch (Exception e) {
            DebugLog.loge(e);
            return defaultValue;
        }
    }

    /**
     * As in getInt, a null context falls back to the last store set by either method; any
     * exception is logged and the write is dropped.
     */
    public static void setInt(Context context, Object key, Integer value) {
        try {
            if (context != null)
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    private static SharedPreferences getPreference(){
        return context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
    }

    /**
     * Reads the flag stored by saveBooleanSPR under KEY_LOCK_SCREEN, false if never set.
     */
    public static boolean isLockScreenEnable(Context context){

        return getBooleanSPR("KEY_LOCK_SCREEN",context);

    }
    //save boolean

    public static void saveBooleanSPR(String key, boolean value, Context context){

        // Each key gets its own preference file named after the key, so only getBooleanSPR reads
        // these values back.
        SharedPreferences.Editor editor = context.getSharedPreferences(key,Context.MODE_PRIVATE).edit();
        editor.putBoolean(key,value);
        editor.apply();

    }

    public static boolean getBooleanSPR(String key, Context context){

        return context.getSharedPreferences(key,Context.MODE_PRIVATE).getBoolean(key,false);
    }

    //save string
    public static void saveStringSPR(String key, String value, Context context){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    //save Object
    public static void saveObjectSPR(Object value, String key, Context context){

        // Null inputs store nothing and return without error.
        if (value == null || key == null || context == null)
            return;

        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Gson serialises the object's fields to JSON, which is kept as a plain string under
            // key in the default preferences.
            String json = new Gson().toJson(value);
            if (json == null)
                return;
            editor.putString(key, json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //get object
    public static Object getObjectSPR(String key, Type type, Context context){

        try {
            SharedPreferences settings;
            settings = PreferenceManager.getDefaultSharedPreferences(context);

            // A missing key yields the empty string, which Gson parses to null, so an absent entry
            // returns null; malformed JSON is logged and also returns null.
            String json = settings.getString(key, "");

            return new Gson().fromJson(json,type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    //get string key
    public static String getStringKey(String key,Context context){


        // A missing key returns the literal fail rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,"fail");
    }

    //save int
    public static void saveIntSPR(String key,int value,Context context){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();


    }

    //get int
    public static int getIntSPR(String key,Context context){


        // A missing key reads as 0.
        return  PreferenceManager.getDefaultSharedPreferences(context).getInt(key,0);
    }

    //save api key
    public static void saveApiKeyFindLocation(Context con, String apiKey){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con).edit();
        editor.putString("API_KEY", apiKey);
        editor.apply();


    }

    //get api key
    public static String getApiKeyFindLocation(Context con){

        // An empty string means no key stored yet; LocationFetcher uses that to decide whether to
        // fetch one first.
        return PreferenceManager.getDefaultSharedPreferences(con).getString("API_KEY","");
    }

    //get radar type
    public static String getRadarType(Context con){

        // Falls back to TEMPERATURE when no radar type has been set.
        return PreferenceManager.getDefaultSharedPreferences(con).getString(RADAR_TYPE,"TEMPERATURE");
    }

    //set radar type
    public static void setRadarType(Context con, String radarType){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con).edit();
        editor.putString(RADAR_TYPE, radarType);
        editor.apply();
    }
}
