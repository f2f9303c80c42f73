package com.cyleto.mobile.weather.radar.widget.weather.listeners;

/**
 * Handed to the hourly adapters beside their ForecastChangeListener; they only keep it.
 */
public interface DayClickListener {
}
