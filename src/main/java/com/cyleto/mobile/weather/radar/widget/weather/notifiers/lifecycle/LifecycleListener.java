package com.cyleto.mobile.weather.radar.widget.weather.notifiers.lifecycle;

/**
 * Registered with AdConstants.lifecycleDispatcher: the clock and date display.
 */
public interface LifecycleListener {
    /**
     * The 12/24-hour setting changed.
     */
    void onTimeFormatChanged();

    /**
     * The date format changed.
     */
    void onOffsetChanged();

    /**
     * A minute passed.
     */
    void updateTimeText();
}
