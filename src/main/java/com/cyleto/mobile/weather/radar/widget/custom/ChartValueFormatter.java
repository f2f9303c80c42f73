package com.cyleto.mobile.weather.radar.widget.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Labels the points of the hourly temperature chart as whole degrees, e.g. 21.6 as "22°". The
 * values are already in the chosen unit.
 */
public class ChartValueFormatter implements IValueFormatter {
    /**
     * The context is neither kept nor read.
     */
    public ChartValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Math.round rounds halves up: 21.5 gives "22°", -0.5 gives "0°" and -1.5 gives "-1°".
        return Math.round(value) + "°";
    }
}
