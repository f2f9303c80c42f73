package com.cyleto.mobile.weather.radar.widget.weather.callback.cache;

/**
 * Told through AdConstants.WeatherCacheClearer when the temperature unit changes and converted
 * values held on screen are stale.
 */
public interface CacheClearCallback {
    /**
     * A default no-op, so implementers override it only if they hold temperature-converted values.
     */
    default void onDataChanged() {
    }
}
