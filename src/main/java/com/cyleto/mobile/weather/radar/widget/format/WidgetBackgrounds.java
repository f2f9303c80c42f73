/*
 * Maps a weather condition key such as "rain" or "clear-day" to a drawable resource id for a
 * widget background. Matching is exact and case-sensitive through a string switch; null, unlisted
 * keys and different casing all fall back to default_bg_widget.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class WidgetBackgrounds {

    /**
     * Helper method to get widget background
     * @param preferredBackground Weather condition key
     * @return Background drawable
     */
    public static int getWidgetBackground(String preferredBackground) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (preferredBackground == null) return R.drawable.default_bg_widget;
        int backgroundResource = R.drawable.default_bg_widget;
        // For example "partly-cloudy-night" selects partly_cloudy_night_widget_bg, while "Rain"
        // matches no case because of its capital letter and yields the default.
        switch (preferredBackground) {
            case "cloudy":
                backgroundResource = R.drawable.cloudy_widget_bg;
                break;

            case "clear-day":
                backgroundResource = R.drawable.clear_day_widget_bg;
                break;

            case "clear-night":
                backgroundResource = R.drawable.clear_night_widget_bg;
                break;

            case "fog":
                backgroundResource = R.drawable.fog_widget_bg;
                break;

            case "wind":
                backgroundResource = R.drawable.wind_widget_bg;
                break;

            case "partly-cloudy-day":
                backgroundResource = R.drawable.partly_cloudy_day_widget_bg;
                break;

            case "partly-cloudy-night":
                backgroundResource = R.drawable.partly_cloudy_night_widget_bg;
                break;

            case "rain":
                backgroundResource = R.drawable.rain_widget_bg;
                break;

            case "night":
                backgroundResource = R.drawable.night_widget_bg;
                break;

            case "sleet":
                backgroundResource = R.drawable.sleet_widget_bg;
                break;

            // Snow uses snow_bg rather than a drawable following the widget_bg naming of the other
            // cases.
            case "snow":
                backgroundResource = R.drawable.snow_bg;
                break;

            // Any unlisted key keeps the default background.
            default:
                backgroundResource = R.drawable.default_bg_widget;
                break;
        }

        return backgroundResource;
    }
}
