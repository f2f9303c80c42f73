/*
 * Builds the older set of eleven radar layer entries for selection lists, each with a resource
 * label, the RadarLayer enum name as its type and a pair of inactive and active icons.
 * RadarTypeSelector returns this list only when its useNewRadarTypes flag is false.
 */
package com.cyleto.mobile.weather.radar.widget.layers;

import android.content.Context;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeList {

    /**
     * Package-private; its names are the type strings on each entry. Only TEMPERATURE is also a
     * RadarOverlays.RadarOverlayType name, so RadarOverlays.toOverlayName maps the other ten to
     * its default "temp".
     */
    enum RadarLayer {
        TEMPERATURE, APPARENT_TEMPERATURE, RADAR, PRECIPITATION_RATE, WIND_SPEED, WIND_GUST, DEW_POINT, UV_INDEX, SEA_LEVEL_PRESSURE, OZONE, EMOJI
    }

    /**
     * Builds a new list of 11 entries on every call, with labels taken from the context's current
     * resources, in add order.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        // The context must be non-null, because every entry calls getString on it.
        List<RadarType> radarArrayList = new ArrayList<>();
        radarArrayList.add(new RadarType(context.getString(R.string.lbl_temperature),
                RadarLayer.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active));

        radarArrayList.add(new RadarType(context.getString(R.string.lbl_fell_live),
                RadarLayer.APPARENT_TEMPERATURE.toString(),
                R.drawable.ic_fell_like,
                R.drawable.ic_fell_like_active));

        // RADAR and PRECIPITATION_RATE both use the rain icons, so in a list they differ only by
        // label; PRECIPITATION_RATE takes the lbl_forecast string.
        radarArrayList.add(new RadarType(context.getString(R.string.lbl_radar),
                RadarLayer.RADAR.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active));

        radarArrayList.add(new RadarType(context.getString(R.string.lbl_forecast),
                RadarLayer.PRECIPITATION_RATE.toString(), R.drawable.ic_rain,
                R.drawable.ic_rain_active));


        radarArrayList.add(new RadarType(context.getString(R.string.lbl_wind_speed),
                RadarLayer.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));

        radarArrayList.add(new RadarType(context.getString(R.string.lbl_wind_gust),
                RadarLayer.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));


        // DEW_POINT is shown with the swell icons.
        radarArrayList.add(new RadarType(context.getString(R.string.lbl_dew_point),
                RadarLayer.DEW_POINT.toString(), R.drawable.ic_swell, R.drawable.ic_swell_active));



        radarArrayList.add(new RadarType(context.getString(R.string.lbl_index_uv),
                RadarLayer.UV_INDEX.toString(),
                R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));

        radarArrayList.add(new RadarType(context.getString(R.string.lbl_msl_pressure),
                RadarLayer.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));

        // Colons are stripped from the ozone label only.
        radarArrayList.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""),
                RadarLayer.OZONE.toString(),
                R.drawable.ic_ozone, R.drawable.ic_ozone_active));

        // EMOJI uses the low-cloud icons.
        radarArrayList.add(new RadarType(context.getString(R.string.lbl_emoji),
                RadarLayer.EMOJI.toString(),
                R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));

        return radarArrayList;
    }
}
