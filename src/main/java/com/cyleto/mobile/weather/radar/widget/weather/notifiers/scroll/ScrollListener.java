package com.cyleto.mobile.weather.radar.widget.weather.notifiers.scroll;

/**
 * Registered with AdConstants.scrollNotifier; called when the wind speed unit changes.
 */
public interface ScrollListener {
    /**
     * Called with no value; the new wind unit is not handed over.
     */
    void onWindUnitChanged();
}
