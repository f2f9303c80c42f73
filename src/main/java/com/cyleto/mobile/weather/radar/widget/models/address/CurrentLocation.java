package com.cyleto.mobile.weather.radar.widget.models.address;

import java.util.List;

/**
 * A reverse geocoding reply ("latlng=" query).
 */
public class CurrentLocation {
    /**
     * Null, not empty, unless the parsed reply sets it.
     */
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
