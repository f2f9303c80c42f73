package com.cyleto.mobile.weather.radar.widget.widget_guide;

public class WidgetPreviewInfo {
    public int previewResId;
    public int backgroundResId;
    public String label;

    /**
     * The constructor takes label before backgroundResId, which differs from the field order.
     */
    public WidgetPreviewInfo(int previewResId, String label, int backgroundResId) {
        this.previewResId = previewResId;
        this.backgroundResId = backgroundResId;
        this.label = label;
    }
}
