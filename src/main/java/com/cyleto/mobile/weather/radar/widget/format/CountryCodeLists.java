/*
 * Holds two implicitly public static final arrays of uppercase two-letter country codes, one named
 * for Fahrenheit, one for mph.
 */
package com.cyleto.mobile.weather.radar.widget.format;

public interface CountryCodeLists {

        String[] fahrenheitCountryCodes = new String[]{"BS", "BZ", "KY", "PW", "US"};
        String[] mphCountryCodes = new String[]{"GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM"};


}
