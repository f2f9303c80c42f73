/*
 * Callback through which a radar type item hands the tapped RadarType to its owner.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar.menu;

import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;

public interface RadarTypeListener {
    void selectType(RadarType radarType);
}
