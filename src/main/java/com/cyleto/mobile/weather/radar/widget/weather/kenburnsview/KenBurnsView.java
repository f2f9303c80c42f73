/*
 * An ImageView subclass that only forwards the inflation constructor, so a layout can declare it
 * by class name; it adds no behaviour.
 */
package com.cyleto.mobile.weather.radar.widget.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's full-screen background picture.
 */
public class KenBurnsView extends ImageView {
    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
