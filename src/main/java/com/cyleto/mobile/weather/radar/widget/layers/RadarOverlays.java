/*
 * Maps the eight radar overlay types to display labels, unit labels and script names, and drives a
 * WebView map page by loading javascript: URLs. changeLayer sends the overlay switch and then
 * calls changeMetric, which reads the user's unit preferences through getUnitLabel and sends a
 * unit change only when the layer has a unit. Layer ids throughout are RadarOverlayType enum
 * names; getLayerTypes builds the selectable list from those names, and getLayerLabel returns the
 * same text each entry shows.
 */
package com.cyleto.mobile.weather.radar.widget.layers;

import android.content.Context;
import android.webkit.WebView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.Pressure;
import com.cyleto.mobile.weather.radar.widget.models.WindSpeed;
import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class RadarOverlays {
    /**
     * Holds "WIND", the enum name, which every method here accepts as a layer id.
     */
    public static String defaultLayer = RadarOverlayType.WIND.toString();


    /**
     * WIND is matched exactly while the other names ignore case, so "wind" falls through to the
     * default. Null gives "" and any unknown non-null name gives "temp"; for example "rain_snow"
     * gives "rain" and "WAVES" gives "waves".
     */
    public static String toOverlayName(String layer) {
        if (layer == null) return "";
        if (layer.equals(RadarOverlayType.WIND.toString()))
            return "wind";
        if (layer.equalsIgnoreCase(RadarOverlayType.RAIN_SNOW.toString()))
            return "rain";
        if (layer.equalsIgnoreCase(RadarOverlayType.TEMPERATURE.toString()))
            return "temp";
        if (layer.equalsIgnoreCase(RadarOverlayType.CLOUDS.toString()))
            return "clouds";
        if (layer.equalsIgnoreCase(RadarOverlayType.HUMIDITY.toString()))
            return "rh";
        if (layer.equalsIgnoreCase(RadarOverlayType.PRESSURE.toString()))
            return "pressure";
        if (layer.equalsIgnoreCase(RadarOverlayType.WAVES.toString()))
            return "waves";
        if (layer.equalsIgnoreCase(RadarOverlayType.CURRENTS.toString()))
            return "currents";

        // Default
        return "temp";
    }

    /**
     * Returns "" for a null context or layer and for layers without a unit such as HUMIDITY, which
     * makes changeMetric skip them. Wind and currents share the wind-speed preference.
     */
    private static String getUnitLabel(Context context, String layer) {
        if (context == null) return "";
        if (layer == null) return "";

        if (layer.equalsIgnoreCase(RadarOverlayType.TEMPERATURE.toString())) {
            if (WeatherUtils.isFahrenheit(context)) {
                return "°F";
            } else {
                return "°C";
            }
        } else if (layer.equalsIgnoreCase(RadarOverlayType.WIND.toString()) ||
                layer.equalsIgnoreCase(RadarOverlayType.CURRENTS.toString())) {
            // Each branch rereads the preference; the default Kmh matches neither Mph nor Ms, so
            // it yields "km/h", as does any unrecognised stored value.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        } else if (layer.equalsIgnoreCase(RadarOverlayType.PRESSURE.toString())) {
            // With the default mmHg the first test fails and the second returns "mmHg"; only a
            // stored value matching none of inHg, mmHg or mbar falls through to "hPa".
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mbar";
            } else {
                return "hPa";
            }
        } else if (layer.equalsIgnoreCase(RadarOverlayType.CLOUDS.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (layer.equalsIgnoreCase(RadarOverlayType.RAIN_SNOW.toString())) {
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (layer.equalsIgnoreCase(RadarOverlayType.WAVES.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            } else {
                return "m";
            }
        } else {
            return "";
        }
    }

    /**
     * Requires a non-null context. Builds a new list of eight entries in enum order, each pairing
     * a label with the enum name as its type and an inactive and an active icon.
     */
    public static List<RadarType> getLayerTypes(Context context) {
        List<RadarType> layers = new ArrayList<>();
        // replaceAll("\\:", "") strips every colon from the wind label, as getLayerLabel does, so
        // list text and label text agree.
        layers.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), RadarOverlayType.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));

        layers.add(new RadarType(context.getString(R.string.lbl_rain_snow), RadarOverlayType.RAIN_SNOW.toString(),
                R.drawable.ic_rain, R.drawable.ic_rain_active));

        layers.add(new RadarType(context.getString(R.string.settings_temperature), RadarOverlayType.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));


        layers.add(new RadarType(context.getString(R.string.lbl_clouds),
                RadarOverlayType.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));


        layers.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), RadarOverlayType.HUMIDITY.toString(), R.drawable.ic_humidity,
                R.drawable.ic_humidity_active));


        layers.add(new RadarType(context.getString(R.string.lbl_pressure), RadarOverlayType.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));


        layers.add(new RadarType(context.getString(R.string.lbl_waves), RadarOverlayType.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));

        layers.add(new RadarType(context.getString(R.string.lbl_currents), RadarOverlayType.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));

        return layers;
    }

    /**
     * Text must stay in step with getLayerTypes for the same layer. WIND is matched
     * case-sensitively, as in toOverlayName; an unknown layer gives "".
     */
    public static String getLayerLabel(Context context, String layer) {
        if (context == null || layer == null) return "";
        if (layer.equals(RadarOverlayType.WIND.toString()))
            return context.getString(R.string.wind).replaceAll("\\:", "");
        if (layer.equalsIgnoreCase(RadarOverlayType.RAIN_SNOW.toString()))
            return context.getString(R.string.lbl_rain_snow);
        if (layer.equalsIgnoreCase(RadarOverlayType.TEMPERATURE.toString()))
            return context.getString(R.string.settings_temperature);
        if (layer.equalsIgnoreCase(RadarOverlayType.CLOUDS.toString()))
            return context.getString(R.string.lbl_clouds);
        if (layer.equalsIgnoreCase(RadarOverlayType.HUMIDITY.toString()))
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        if (layer.equalsIgnoreCase(RadarOverlayType.PRESSURE.toString()))
            return context.getString(R.string.lbl_pressure);
        if (layer.equalsIgnoreCase(RadarOverlayType.WAVES.toString()))
            return context.getString(R.string.lbl_waves);
        if (layer.equalsIgnoreCase(RadarOverlayType.CURRENTS.toString()))
            return context.getString(R.string.lbl_currents);

        return "";
    }

    /**
     * Enum names from toString() are the string layer ids every method here compares against.
     */
    public enum RadarOverlayType {
        WIND, RAIN_SNOW, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE,
        WAVES, CURRENTS
    }

    /**
     * Does nothing if any argument is null. The quoted value is always one of toOverlayName's
     * fixed names, never the raw layer string. Example: TEMPERATURE with Fahrenheit set loads
     * "javascript:W.store.set('overlay', 'temp')" and then
     * "javascript:W.overlays.temp.setMetric('°F')".
     */
    public static void changeLayer(Context context, WebView webView, String layer) {
        if (context == null || webView == null || layer == null) return;
        StringBuilder script = new StringBuilder();
        script.append("W.store.set('overlay', '");
        script.append(toOverlayName(layer));
        script.append("')");
        // loadUrl with a javascript: URL runs the script in the page currently loaded in the
        // WebView, so it takes effect only if that page defines the objects the script uses.
        webView.loadUrl("javascript:" + script.toString());
        DebugLog.logd("changeLayer\n" + script.toString());

        changeMetric(context, webView, layer);
    }

    public static void changeMetric(Context context, WebView webView, String layer) {
        if (context == null || webView == null || layer == null) return;
        String unit = RadarOverlays.getUnitLabel(context, layer);
        // Layers with no unit label, such as HUMIDITY, get no setMetric call.
        if (unit.isEmpty()) return;

        StringBuilder script = new StringBuilder();
        script.append("W.overlays." + toOverlayName(layer) + ".setMetric('");
        script.append(unit);
        script.append("')");
        webView.loadUrl("javascript:" + script.toString());
        DebugLog.logd("changeMetric:\n" + script.toString());
    }
}
