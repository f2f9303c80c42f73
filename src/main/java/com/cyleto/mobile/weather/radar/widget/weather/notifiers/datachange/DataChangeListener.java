package com.cyleto.mobile.weather.radar.widget.weather.notifiers.datachange;

/**
 * Registered with AdConstants.dataChangeNotifier; called when the temperature unit changes.
 */
public interface DataChangeListener {
    /**
     * No value is passed; the new unit is not handed over.
     */
    void onTemperatureUnitChanged();
}
