package com.cyleto.mobile.weather.radar.widget.models.radar;

/**
 * A radar layer offered in the radar menu: its label, its key and its two icons.
 */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    /**
     * The fields are public and mutable, so a change to a shared RadarType shows wherever it is
     * held.
     */
    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
