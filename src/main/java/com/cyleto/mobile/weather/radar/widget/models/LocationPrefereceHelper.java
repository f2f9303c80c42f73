/*
 * Saves and reads one int position under the "POSITION" key through PreferenceHelper. The setter
 * and getter share that key, so a value saved by one is the value the other returns.
 */
package com.cyleto.mobile.weather.radar.widget.models;

import android.content.Context;

import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION",context);
    }
}
