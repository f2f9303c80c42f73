package com.cyleto.mobile.weather.radar.widget.models.location;

import java.io.Serializable;

/**
 * The "geometry" object of a geocoding result.
 */
public class Geometry implements Serializable {
    private Location location;

    /**
     * Holds the Location it is given, null included.
     */
    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
