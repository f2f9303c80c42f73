package com.cyleto.mobile.weather.radar.widget.models.weather;

/**
 * The "currently" object of the forecast JSON.
 */
public class Currently extends DataPoint {
}
