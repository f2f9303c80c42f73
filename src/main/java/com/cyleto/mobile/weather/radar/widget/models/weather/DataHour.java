package com.cyleto.mobile.weather.radar.widget.models.weather;

/**
 * One entry of "hourly.data" in the forecast JSON.
 */
public class DataHour extends DataPoint {
}
