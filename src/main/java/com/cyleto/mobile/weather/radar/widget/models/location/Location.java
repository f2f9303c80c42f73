package com.cyleto.mobile.weather.radar.widget.models.location;

import java.io.Serializable;

/**
 * The "geometry.location" object of a geocoding result, in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    /**
     * There are no setters, so a Location keeps the coordinates it was built with.
     */
    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
