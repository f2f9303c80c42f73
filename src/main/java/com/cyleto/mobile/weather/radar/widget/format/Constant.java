package com.cyleto.mobile.weather.radar.widget.format;

/**
 * Two-letter ISO country codes in upper case. Interface fields are implicitly public, static and
 * final.
 */
public interface Constant {

        /**
         * Countries whose local cities are loaded into the place search.
         */
        String[] localCityCountries = new String[]{"US", "GB"};
}
