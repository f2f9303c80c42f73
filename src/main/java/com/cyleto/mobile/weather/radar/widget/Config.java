package com.cyleto.mobile.weather.radar.widget;

public final class Config {
    /**
     * Parsed rather than written as a literal, so this is not a compile-time constant and other
     * classes read its value at run time instead of inlining it.
     */
    public final static boolean SHOW_ADS = Boolean.parseBoolean("true");
    /**
     * A test build skips the interstitial's extra splash wait and the pro-version prompt.
     */
    public final static boolean TEST = Boolean.parseBoolean("false");
}
