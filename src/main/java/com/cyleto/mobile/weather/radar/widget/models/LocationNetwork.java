/*
 * Holds a place returned by an IP lookup, with getters for reading only; country_code is the one
 * field that is public and has no getter.
 */
package com.cyleto.mobile.weather.radar.widget.models;

/**
 * The place an IP lookup answers with.
 */
public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
