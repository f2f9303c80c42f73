package com.cyleto.mobile.weather.radar.widget.weather.listeners;

import android.view.View;

/**
 * A list row was tapped.
 */
public interface ForecastClickListener {
    /**
     * position is the row's index; isLongClick tells a long press from a tap.
     */
    void onViewItemSelected(View view, int position, boolean isLongClick);
}
