package com.cyleto.mobile.weather.radar.widget.weather.listener;

import android.view.View;

/**
 * A click listener whose subclasses implement onViewClick.
 */
public abstract class ViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Every click goes straight to onViewClick with the same view.
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
