/*
 * Holds one moment's weather readings from the forecast JSON, shared through subclassing by the
 * current, hourly and daily entries. It has no setters and no constructor of its own, so its
 * private fields get their values only from a reader that sets fields directly. Any field missing
 * from a reply keeps Java's default: 0 for numbers and null for text.
 */
package com.cyleto.mobile.weather.radar.widget.models.weather;

import java.io.Serializable;

/**
 * The fields that "currently" and the entries of "hourly.data" and "daily.data" share in the
 * forecast JSON. Serializable because lists of data points travel in fragment arguments.
 */
public abstract class DataPoint implements Serializable {
    /**
     * Epoch seconds.
     */
    private long time;
    /**
     * Both text fields stay null when the reply omits them, so callers must check before using
     * them.
     */
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * 0..1.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    /**
     * 0..1.
     */
    private double cloudCover;
    private double uvIndex;
    private double ozone;
    private double precipIntensity;
    /**
     * Unlike the other readings it is kept as text, so callers parse it before doing arithmetic.
     */
    private String precipProbability;
    private String precipType;

    /**
     * Seconds, so millisecond APIs such as Date need it multiplied by 1000: 1,500,000,000 becomes
     * 1,500,000,000,000.
     */
    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
