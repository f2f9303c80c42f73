package com.cyleto.mobile.weather.radar.widget.weather.notifiers.loading;

/**
 * Registered with AdConstants.loadingNotifier; called when the precipitation unit changes.
 */
public interface LoadingListener {
    /**
     * Takes no arguments, so the changed unit is not passed along.
     */
    void onPrecipitationUnitChanged();
}
