package com.cyleto.mobile.weather.radar.widget.widgets.hourly;

/**
 * One row of a widget forecast list; time in milliseconds.
 */
public class HourlyForecastItem {
    public String icon;
    /**
     * Milliseconds, where the forecast data gives seconds. For hourly rows, max holds the
     * temperature and min the feels-like.
     */
    public long time;
    public double temperatureMax;
    public double temperatureMin;
}
