package com.cyleto.mobile.weather.radar.widget.models.weather;

import java.util.ArrayList;

/**
 * The "hourly" and "daily" objects of the forecast JSON: a list of data points.
 */
public class DataBlock<T extends DataPoint> {
    /**
     * Null when the block has no data; getData returns this list itself, not a copy.
     */
    private ArrayList<T> data;

    public ArrayList<T> getData() {
        return data;
    }
}
