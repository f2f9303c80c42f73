package com.cyleto.mobile.weather.radar.widget.weather.callback.load;

/**
 * Registered with AdConstants.WeatherLoadNotifier: a weather load starts or ends.
 */
public interface LoadCallback {
    /**
     * CacheClearer.clear calls this on a temperature unit change.
     */
    void onLoadStarted();

    /**
     * Refresher.refresh calls this on a wind speed unit change.
     */
    void onLoadFinished();
}
