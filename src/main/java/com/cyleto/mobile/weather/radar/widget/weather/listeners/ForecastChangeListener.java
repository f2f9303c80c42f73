package com.cyleto.mobile.weather.radar.widget.weather.listeners;

import android.view.View;

/**
 * A forecast card or lock-screen button was tapped.
 */
public interface ForecastChangeListener {
    /**
     * view is the view that was tapped; detail is set by each caller.
     */
    void onViewClick(View view, boolean detail);
}
