package com.cyleto.mobile.weather.radar.widget.weather.callback.refresh;

/**
 * Told through AdConstants.WeatherRefresher when the wind speed unit changes.
 */
public interface RefreshCallback {
    /**
     * A default no-op; Refresher.refresh calls it before the scroll and load listeners.
     */
    default void onRefresh() {
    }
}
