/*
 * Wind speed units whose stored value equals the constant's own name. getList formats each unit
 * through WeatherUtils.formatUnit in declaration order: Mph, Kmh, Ms, Knot, Fts.
 */
package com.cyleto.mobile.weather.radar.widget.models;

import android.content.Context;

import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"), Kmh("Kmh"), Ms("Ms"), Knot("Knot"), Fts("Fts");
    protected String value;

    public String getValue() {
        return value;
    }


    private WindSpeed(String s) {
        value = s;
    }

    /**
     * List positions follow values(), so an index chosen from the list maps back through
     * values()[index]; for example, 1 gives Kmh.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed speed : WindSpeed.values()) {
            list.add(WeatherUtils.formatUnit(context, speed));
        }
        return list;
    }
}
