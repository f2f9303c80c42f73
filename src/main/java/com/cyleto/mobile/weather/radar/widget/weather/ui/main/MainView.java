package com.cyleto.mobile.weather.radar.widget.weather.ui.main;

/**
 * A screen showing a clock; registered with AdConstants.WeatherNotifier.
 */
public interface MainView {
    /**
     * The 12/24-hour setting changed.
     */
    void updateTime();

    /**
     * No arguments; when onStart and onStop run is up to the caller.
     */
    void onStart();

    void onStop();
}
