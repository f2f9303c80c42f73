package com.cyleto.mobile.weather.radar.widget.models;

import java.io.Serializable;

/**
 * Serializable city record with the same fields and defaults as FamousCity: four names, zeroed
 * coordinates and a false selected flag.
 */
public class LocalCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;
}
