package com.cyleto.mobile.weather.radar.widget.models.search;

/**
 * A place found by a search, as stored in the local search cache.
 */
public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    /**
     * Coordinates are plain doubles and read 0.0 until assigned.
     */
    public double latitude;
    public double longitude;
}
