/*
 * Checks the JavaScript strings that layers.RadarOverlays hands a WebView when the radar overlay
 * type changes and when units are reapplied from stored settings. A WebView subclass records each
 * loadUrl string instead of loading it. changeLayer clears that record before each call and joins
 * what was captured with " ; ", so a single assertEquals checks both the scripts and their order.
 * The unit test writes preferences row by row and never resets them, so later rows run against
 * settings that earlier rows left behind.
 */
package com.cyleto.mobile.weather.radar.widget.radar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.webkit.WebView;

import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.layers.RadarOverlays;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The scripts layers.RadarOverlays gives the radar page for each overlay type and unit setting. */
@RunWith(RobolectricTestRunner.class)
public class RadarOverlaysTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> scripts = new ArrayList<>();
    /**
     * The override never calls super, so nothing is loaded; it only appends each script to the
     * list in the order it arrives.
     */
    private final WebView page = new WebView(context) {
        @Override
        public void loadUrl(String url) {
            scripts.add(url);
        }
    };

    /**
     * Because the list is cleared first, the result holds only this call's scripts; a call that
     * loads nothing yields "", which the null-type case relies on.
     */
    private String changeLayer(String type) {
        scripts.clear();
        RadarOverlays.changeLayer(context, page, type);
        return String.join(" ; ", scripts);
    }

    @Test
    public void eachTypeSetsItsOverlayThenItsDefaultUnit() {
        // Each row gives the type name, the overlay id used in store.set and the quoted default
        // unit; for example, WIND must give "javascript:W.store.set('overlay', 'wind') ;
        // javascript:W.overlays.wind.setMetric('km/h')".
        String[][] expected = {
                {"WIND", "wind", "'km/h'"}, {"RAIN_SNOW", "rain", "'mm'"}, {"TEMPERATURE", "temp", "'°C'"},
                {"CLOUDS", "clouds", "'mm'"}, {"PRESSURE", "pressure", "'mmHg'"}, {"WAVES", "waves", "'m'"},
                {"CURRENTS", "currents", "'km/h'"}};
        for (String[] e : expected) {
            assertEquals("javascript:W.store.set('overlay', '" + e[1] + "') ; javascript:W.overlays." + e[1]
                    + ".setMetric(" + e[2] + ")", changeLayer(e[0]));
        }
        // Humidity has no unit; an unknown type falls back to the temperature overlay; no type, no script
        assertEquals("javascript:W.store.set('overlay', 'rh')", changeLayer("HUMIDITY"));
        // SNOW_DEPTH is absent from the table above, so it stands for an unknown type here, and it
        // yields a single script with no setMetric.
        assertEquals("javascript:W.store.set('overlay', 'temp')", changeLayer("SNOW_DEPTH"));
        assertEquals("", changeLayer(null));
    }

    @Test
    public void unitsFollowTheStoredSettings() {
        // Fahrenheit is written once as the string "true" and is never cleared, so it still holds
        // when the TEMPERATURE row expects '°F'.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        // Each row gives a preference key, its value, the type and the expected script tail; an
        // empty key writes nothing, so that row reads the units earlier rows stored. For example,
        // CURRENTS follows WIND_SPEED_UNIT=Mph and expects 'mph', and the WAVES row after Ms
        // expects 'm' where the earlier one expected 'ft'.
        String[][] expected = {
                {"WIND_SPEED_UNIT", "Mph", "WIND", "wind.setMetric('mph')"}, {"", "", "CURRENTS", "currents.setMetric('mph')"},
                {"", "", "CLOUDS", "clouds.setMetric('in')"}, {"", "", "WAVES", "waves.setMetric('ft')"},
                {"", "", "TEMPERATURE", "temp.setMetric('°F')"},
                {"WIND_SPEED_UNIT", "Ms", "WIND", "wind.setMetric('m/s')"}, {"", "", "WAVES", "waves.setMetric('m')"},
                {"PRESSURE_UNIT", "inHg", "PRESSURE", "pressure.setMetric('inHg')"},
                {"PRESSURE_UNIT", "mbar", "PRESSURE", "pressure.setMetric('mbar')"},
                {"PRESSURE_UNIT", "hPa", "PRESSURE", "pressure.setMetric('hPa')"},
                {"PRECIPITATION_UNIT", "in", "RAIN_SNOW", "rain.setMetric('in')"}};
        for (String[] e : expected) {
            if (!e[0].isEmpty()) {
                SharedPreference.setString(context, e[0], e[1]);
            }
            scripts.clear();
            RadarOverlays.changeMetric(context, page, e[2]);
            // The type serves as the assertion message so a failing row names itself; changeMetric
            // must emit only the setMetric line, never a store.set.
            assertEquals(e[2], "javascript:W.overlays." + e[3], String.join(" ; ", scripts));
        }
    }
}
