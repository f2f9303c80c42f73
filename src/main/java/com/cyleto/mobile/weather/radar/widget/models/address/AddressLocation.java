package com.cyleto.mobile.weather.radar.widget.models.address;

import java.util.ArrayList;

/**
 * One entry of a reverse geocoding "results" array.
 */
public class AddressLocation {
    private String formatted_address;
    /**
     * No initializer, so this is null, not empty, when never set.
     */
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
