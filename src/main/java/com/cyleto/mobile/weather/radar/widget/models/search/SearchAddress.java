package com.cyleto.mobile.weather.radar.widget.models.search;

import java.util.List;

/**
 * A search query and the places it found, kept in the local search cache.
 */
public class SearchAddress {
    public String key;
    /**
     * Both fields start unset; results is null, not empty, until assigned.
     */
    public List<SearchAddressEntity> results;
}
