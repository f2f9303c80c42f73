package com.cyleto.mobile.weather.radar.widget.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen and of the widget guide.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {
    /**
     * Adds nothing to CirclePageIndicator: it measures, draws and listens the same way.
     */
    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
