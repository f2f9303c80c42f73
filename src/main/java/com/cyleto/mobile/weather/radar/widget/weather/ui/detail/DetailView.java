package com.cyleto.mobile.weather.radar.widget.weather.ui.detail;

import com.cyleto.mobile.weather.radar.widget.weather.callback.cache.CacheClearCallback;

/**
 * A screen showing weather details; registered with AdConstants.WeatherCacheClearer.
 */
public interface DetailView extends CacheClearCallback {
}
