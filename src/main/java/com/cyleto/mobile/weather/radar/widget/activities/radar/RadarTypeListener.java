/*
 * Callback that receives the RadarType chosen for the radar overlay.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar;

import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;

public interface RadarTypeListener {

  void onRadarTypeSelected(RadarType radarType);
}
