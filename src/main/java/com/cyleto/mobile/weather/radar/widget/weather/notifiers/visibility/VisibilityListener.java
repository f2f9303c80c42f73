package com.cyleto.mobile.weather.radar.widget.weather.notifiers.visibility;

/**
 * Registered with AdConstants.visibilityNotifier; called when the pressure unit changes.
 */
public interface VisibilityListener {
    /**
     * Carries no argument; the new pressure unit is not passed on.
     */
    void onPressureUnitChanged();
}
