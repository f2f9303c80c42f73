package com.cyleto.mobile.weather.radar.widget.widget_guide;

public class WidgetPreviewInfo {
    public int id;
    public int iconResId;
    public String label;

    /**
     * The constructor takes label before iconResId, which differs from the field order.
     */
    public WidgetPreviewInfo(int id, String label, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.label = label;
    }
}
