package com.cyleto.mobile.weather.radar.widget.models.weather;

/**
 * One entry of "daily.data" in the forecast JSON.
 */
public class DataDay extends DataPoint {
    /**
     * Epoch seconds.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * 0..1, from new moon through full moon (0.5) back to new moon.
     */
    private String moonPhase;
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
