package com.cyleto.mobile.weather.radar.widget.weather.ui.forecast;

import com.cyleto.mobile.weather.radar.widget.weather.callback.refresh.RefreshCallback;

/**
 * A screen showing forecasts; registered with AdConstants.WeatherRefresher.
 */
public interface ForecastView extends RefreshCallback {
}
