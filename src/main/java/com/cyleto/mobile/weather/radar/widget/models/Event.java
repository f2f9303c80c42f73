/*
 * Fixed set of six event kinds, shared as enum constants across the app.
 */
package com.cyleto.mobile.weather.radar.widget.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED, DARK_BACKGROUND_ENABLE, RECREATE_APP, OPEN_NAV_MENU, CURRENT_ADDRESS_CHANGED, CHECK_AUTO_START_MANAGER
}
