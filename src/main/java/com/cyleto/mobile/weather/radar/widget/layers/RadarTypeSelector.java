/*
 * Picks which radar layer list getRadarTypes returns, by a public static flag read on every call.
 */
package com.cyleto.mobile.weather.radar.widget.layers;

import android.content.Context;

import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;

import java.util.List;

public class RadarTypeSelector {
    public static boolean useNewRadarTypes = true;

    public static List<RadarType> getRadarTypes(Context context) {
        // true, the default, gives RadarOverlays' eight layers; false gives RadarTypeList's
        // eleven.
        if (useNewRadarTypes) {
            return RadarOverlays.getLayerTypes(context);
        }
        return RadarTypeList.getRadarTypes(context);
    }
}
