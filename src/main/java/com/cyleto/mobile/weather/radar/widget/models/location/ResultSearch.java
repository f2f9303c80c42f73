package com.cyleto.mobile.weather.radar.widget.models.location;

import java.util.List;

/**
 * A forward geocoding reply ("address=" query).
 */
public class ResultSearch {
    /**
     * Null, not empty, unless the reply sets it.
     */
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
