package com.cyleto.mobile.weather.radar.widget.models.location;

import java.io.Serializable;

/**
 * One entry of a Google geocoding "results" array, also the app's saved place.
 * Serializable so it can travel in a Bundle or an Intent extra.
 */
public class Address implements Serializable {
    private String formatted_address;
    /**
     * Geometry and Location are Serializable too; a non-serializable field here would make
     * serializing an Address throw.
     */
    private Geometry geometry;
    /**
     * Marks the advertisement pseudo-entry of the place list.
     */
    private boolean isAdView;
    /**
     * No constructor sets this, so it starts false.
     */
    public boolean isCurrentAddress;

    public Address() {
    }

    /**
     * Leaves geometry null, so an ad entry has no coordinates to read.
     */
    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
