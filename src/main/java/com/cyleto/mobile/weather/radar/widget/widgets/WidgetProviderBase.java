/*
 * Keeps widget state in two places: static maps and lists that last only as long as the process,
 * and a SharedPreferences string holding a JSON object that maps each widget id to its address id
 * and list position. Every save reads that whole JSON, replaces one widget's entry and writes it
 * back. Both loaders parse it again on each call. The class also stores a large-resolution flag
 * and holds the clock receiver that is registered at runtime for time ticks and locale changes.
 */
package com.cyleto.mobile.weather.radar.widget.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyleto.mobile.weather.radar.widget.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetProviderBase {
    /**
     * Preference key for JSON text shaped as an object keyed by widget id, each value holding
     * address_id and address_position.
     */
    private static final String WIDGET_APP_IDS = "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_APP_IDS";
    private static final String LARGE_RESOLUTION = "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsLARGE_RESOLUTION";

    /**
     * In-memory widget id to address id; hasWidgetAddress counts an empty id the same as no entry.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    /**
     * Address id to the wall-clock millis of its last refresh, written by markRefreshed and read
     * by isRefreshDue.
     */
    private static Map<String, Long> lastRefreshTimes = new HashMap<>();
    public static List<String> hourlyPageRequests = new ArrayList<>();
    public static List<String> dailyPageRequests = new ArrayList<>();
    private static ClockReceiver clockReceiver;

    public static boolean hasWidgetAddress(int appWidgetId) {
        return widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty();
    }

    /**
     * Removes only the first widget found mapped to this address and then stops, so other widgets
     * on the same address keep their entries; breaking right after remove also ends the loop over
     * the key set it just changed.
     */
    public static void removeWidgetByAddressId(String addressId) {
        for (int id : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(id).equals(addressId)) {
                widgetAddressIds.remove(id);
                break;
            }
        }
    }

    public static void putAddressId(int appWidgetId, String addressId) {
        widgetAddressIds.put(appWidgetId, addressId);
    }

    // An address is refreshed at most once every two minutes.
    public static boolean isRefreshDue(String addressId) {
        boolean due = true;
        if (lastRefreshTimes.containsKey(addressId)) {
            long last = lastRefreshTimes.get(addressId);
            // Math.abs makes a stored time in the future count as recent too. A refresh 90 s ago
            // gives 90000 < 120000, so it is not due, while an address never marked is always due.
            if (Math.abs(System.currentTimeMillis() - last) < 1000 * 60 * 2) {
                due = false;
            }
        }
        return due;
    }

    public static void markRefreshed(String addressId) {
        lastRefreshTimes.put(addressId, System.currentTimeMillis());
    }

    /**
     * After removal the next isRefreshDue call for this address returns true.
     */
    public static void clearRefreshTime(String addressId) {
        if(lastRefreshTimes.containsKey(addressId)) {
            lastRefreshTimes.remove(addressId);
        }
    }

    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int addressPosition) {
        // Any failure, such as stored text that is not valid JSON, is swallowed and the previous
        // preference value stays as it was.
        try {
            String app_ids = SharedPreference.getString(context, WIDGET_APP_IDS, "");
            // JSONObject cannot parse empty text, so an unset preference is treated as an empty
            // object.
            app_ids = app_ids.isEmpty() ? "{}" : app_ids;
            JSONObject items = new JSONObject(app_ids);
            JSONObject address_obj = new JSONObject();
            address_obj.put("address_id", addressId);
            address_obj.put("address_position", addressPosition);
            // Keys are the widget id as a string, so a later save for the same id overwrites the
            // earlier entry.
            items.put(String.valueOf(appWidgetId), address_obj);
            SharedPreference.setString(context, WIDGET_APP_IDS, items.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty id, and logs the exception, when the widget has no entry or the stored text
     * cannot be parsed.
     */
    public static String loadAddressId(Context context, int appWidgetId) {
        try {
            String app_ids = SharedPreference.getString(context, WIDGET_APP_IDS, "");
            app_ids = app_ids.isEmpty() ? "{}" : app_ids;
            JSONObject items = new JSONObject(app_ids);
            JSONObject address_obj = items.getJSONObject(String.valueOf(appWidgetId));
            return address_obj.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Returns -1 when there is no entry or parsing fails; WidgetAddressManager clamps that to 0 on
     * update, steps it forward to 0, or steps it backward to the last index.
     */
    public static int loadAddressPosition(Context context, int appWidgetId) {
        try {
            String app_ids = SharedPreference.getString(context, WIDGET_APP_IDS, "");
            app_ids = app_ids.isEmpty() ? "{}" : app_ids;
            JSONObject items = new JSONObject(app_ids);
            JSONObject address_obj = items.getJSONObject(String.valueOf(appWidgetId));
            return address_obj.getInt("address_position");
        } catch (Exception e) {
            return -1;
        }
    }

    public static void setLargeResolution(Context context, boolean value) {
        SharedPreference.setBoolean(context, LARGE_RESOLUTION, value);
    }

    public static boolean isLargeResolution(Context context) {
        // Reads false until setLargeResolution has stored a value.
        return SharedPreference.getBoolean(context, LARGE_RESOLUTION, false);
    }

    /**
     * ACTION_TIME_TICK reaches only receivers registered in code, as here; a registration failure
     * is printed and not rethrown.
     */
    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            // The new instance replaces any earlier reference, so unregisterClockReceiver can only
            // release the latest one.
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // Only the instance that was registered can be unregistered.
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                // Clearing the field makes later calls no-ops until the receiver is registered
                // again.
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
