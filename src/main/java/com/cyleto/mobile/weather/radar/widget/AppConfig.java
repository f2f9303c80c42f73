/*
 * Holds six app-wide on/off flags, each set once when the class loads by parsing a string literal:
 * analytics, test ads, featureEnabled and the pro version are off, while ad views and ads are on.
 */
package com.cyleto.mobile.weather.radar.widget;

public final class AppConfig {
    public final static boolean analyticsEnabled = Boolean.parseBoolean("false");
    public final static boolean adViewsEnabled = Boolean.parseBoolean("true");
    public final static boolean useTestAds = Boolean.parseBoolean("false");
    public final static boolean adsEnabled = Boolean.parseBoolean("true");
    public final static boolean featureEnabled = Boolean.parseBoolean("false");
    public final static boolean isProVersion = Boolean.parseBoolean("false");
}
