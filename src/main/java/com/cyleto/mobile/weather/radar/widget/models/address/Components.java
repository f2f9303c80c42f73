package com.cyleto.mobile.weather.radar.widget.models.address;

import java.util.List;

/**
 * One of the "address_components" of a geocoding result.
 */
public class Components {
    public String long_name;
    /**
     * One component can carry several types.
     */
    public List<String> types;
}
