package com.cyleto.mobile.weather.radar.widget.news;

import android.content.Context;

import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * The daily weather-news overlay: its on/off setting and its entry points. The setting is on
 * from the first install until the user turns it off.
 */
public class NewsOverlayHelper {

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WEATHER_NEWS_ENABLED", false);
    }

    /**
     * Stores the setting and tells the open screens (WEATHER_NEWS_STATUS_CHANGED) to show it.
     */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "KEY_WEATHER_NEWS_ENABLED", enabled);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static void setupOnFirstInstall(Context context) {
        setNewsEnabled(context, true);
    }

    /**
     * Called when the app process starts, before init.
     */
    public static void reset(Context context) {
    }

    /**
     * Called when the app process starts.
     */
    public static void init(Context context) {
    }

    /**
     * Starts the overlay; callers check the setting and the overlay permission first.
     */
    public static void start(Context context) {
    }
}
