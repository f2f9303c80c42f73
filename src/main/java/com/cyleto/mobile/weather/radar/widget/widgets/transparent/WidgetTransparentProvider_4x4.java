/*
 * Fills a four-row transparent weather widget for one app widget id. It picks a layout variant by
 * screen height, looks up the address saved for the widget's current position, and binds either
 * that address's cached weather or placeholder dashes into a RemoteViews. With weather it shows
 * current conditions, today's high and low, humidity, UV, moon phase, rain chance, wind and a
 * clock shifted to the location's offset, then asks for a refresh if the data is stale. Without
 * weather it may request a refresh and show a loading animation. Every path ends by pushing the
 * views to AppWidgetManager.
 */
package com.cyleto.mobile.weather.radar.widget.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetAddressManager;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetProviderBase;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetSettings;
import com.cyleto.mobile.weather.radar.widget.widgets.provider.BaseWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {

    /**
     * Fixed row count of 4 for this widget size.
     */
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public Class<?> getWidgetClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    /**
     * The height checks run in a fixed order and the first match wins, so a screen that passes
     * both hasFullHeight and hasCompactHeight gets the note8 layout. The plain 4x4 layout applies
     * only when none match. Every layout returned here must define the view ids that updateWidget
     * binds.
     */
    @Override
    public int getLayoutId(Context context) {
        if (hasFullHeight(context))
            return R.layout.view_widget_transparent_4x4_note8;
        if (hasCompactHeight(context))
            return R.layout.view_widget_transparent_4x4_s8;
        if (hasDetailHeight(context)) {
            return R.layout.view_widget_transparent_4x4_hl;
        }
        return R.layout.view_widget_transparent_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // addressManager is created on the first update and kept in the field for later calls.
        if (addressManager == null) addressManager = new WidgetAddressManager();
        // The stored position selects which saved address this widget shows; a null address from
        // the manager leads to the empty layout below.
        int currentPosition = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        Address address = addressManager.getAddressAtPosition(context, currentPosition, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        WeatherEntity weatherEntity;

        // Opacity comes from the shared widget settings and is applied before the address is
        // checked.
        float alpha = WidgetSettings.getTransparentWidgetOpacity(context);
        applyBackgroundAlpha(context, views, appWidgetId, alpha);

        if (address == null) {
            // views is replaced by a new object here, so the alpha and layout set above are not
            // part of what is pushed at the end.
            views = buildTransparentEmptyViews(context, appWidgetId);
        } else {
            // addressId is read only by the no-data branch, to decide whether a refresh is due.
            String addressId = ApplicationModules.getAddressId(address);
            weatherEntity = addressManager.getWeatherEntity(context, address);

            // Address name
            views.setTextViewText(R.id.tv_address_name,
                    address.getFormatted_address());
            
            // Both branches below overwrite this date, so this device-zone value never reaches the
            // screen.
            views.setTextViewText(
                    R.id.tv_widget_date,
                    formatDateLine(context, TimeZone.getDefault().getID()));

            boolean showLoadingView = false;
            if (weatherEntity != null) {
                // offset is derived from the address and the weather entity and is used only to
                // shift the clock readings.
                int offset = getTimeZoneOffset(address, weatherEntity);

                // Redraws the date in the forecast's own time zone. The bindings that follow read
                // daily data at index 0, so the entity must carry at least one daily entry.
                // Humidity is a fraction scaled to a percentage, so 0.456 gives 45.6, which rounds
                // to "46%".
                views.setTextViewText(
                        R.id.tv_widget_date,
                        formatDateLine(context, weatherEntity.getTimezone()));

                // Weather
                views.setTextViewText(
                        R.id.tv_summary,
                        WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(),
                                context));

                // Humidity
                views.setTextViewText(
                        R.id.tv_humidity,
                        String.valueOf(Math.round(weatherEntity.getCurrently()
                                .getHumidity() * 100.0))
                                + "%");

                // Uv Index
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(
                        context, weatherEntity.getCurrently().getUvIndex()));

                // Set icon summary
                views.setImageViewResource(R.id.iv_summary,
                        getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

                // Set icon moon phases
                views.setImageViewResource(
                        R.id.iv_moon_phases,
                        WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily()
                                .getData().get(0).getMoonPhase())));

                // Temperature
                if (temperatureUnit.equals("C")) {
                    // The source temperature is rounded after fahrenheitToCelsius; for example 33.6
                    // converts to 0.9, which shows as 1.
                    views.setTextViewText(R.id.tv_temp, String
                            .valueOf(Math.round(WeatherUtils
                                    .fahrenheitToCelsius(weatherEntity.getCurrently()
                                            .getTemperature()))));
                    // Today's high and low come from the first daily entry and are converted the
                    // same way as the current reading.
                    views.setTextViewText(
                            R.id.tv_temp_max,
                            String.valueOf(Math.round(WeatherUtils
                                    .fahrenheitToCelsius(weatherEntity.getDaily().getData()
                                            .get(0).getTemperatureMax()))));
                    views.setTextViewText(
                            R.id.tv_temp_min,
                            String.valueOf(Math.round(WeatherUtils
                                    .fahrenheitToCelsius(weatherEntity.getDaily().getData()
                                            .get(0).getTemperatureMin()))));
                } else {
                    // Any unit other than "C" shows the source value. The outer round of an
                    // already rounded value changes nothing, so 71.5 becomes 72 and stays 72.
                    views.setTextViewText(
                            R.id.tv_temp,
                            String.valueOf(Math.round(Math
                                    .round(weatherEntity.getCurrently()
                                            .getTemperature()))));
                    views.setTextViewText(
                            R.id.tv_temp_max,
                            String.valueOf(Math.round(Math
                                    .round(weatherEntity.getDaily().getData().get(0)
                                            .getTemperatureMax()))));
                    views.setTextViewText(
                            R.id.tv_temp_min,
                            String.valueOf(Math.round(Math
                                    .round(weatherEntity.getDaily().getData().get(0)
                                            .getTemperatureMin()))));
                }

                // Time
                if (clockFormat.equals("12h")) {
                    // 12-hour mode splits the reading across two views: "hh:mm" for the digits and
                    // "a" for the AM/PM marker, both shifted by offset.
                    views.setTextViewText(R.id.tv_widget_hour,
                            TimeFormatter.formatNow(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type,
                            TimeFormatter.formatNow(offset, "a"));
                } else {
                    // Any clockFormat other than "12h" takes this 24-hour path and blanks the
                    // marker view.
                    views.setTextViewText(R.id.tv_widget_hour,
                            TimeFormatter.formatNow(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Chance Rain
                StringBuilder rainProbability = new StringBuilder();
                // The finished text has the form "(T) N%", where T is the precipitation type text;
                // a probability of 0.53 gives "(T) 53%".
                rainProbability.append("(")
                        .append(WeatherUtils.getPrecipTypeText(context,weatherEntity.getCurrently().getPrecipType()))
                        .append(")");
                // The space is appended before parseFloat runs, so a failed parse still leaves
                // "(T) " in the builder.
                try {
                    // A null probability is treated as "0", and the value is rounded, so 0.53
                    // gives 53, not 52.
                    rainProbability
                            .append(" ")
                            .append(Math.round(Float
                                    .parseFloat(weatherEntity.getCurrently()
                                            .getPrecipProbability() == null ? "0"
                                            : weatherEntity.getCurrently()
                                                    .getPrecipProbability()) * 100));

                } catch (NumberFormatException e) {
                    // Unparsable probability text falls back to 0, so the text reads "(T) 0%".
                    rainProbability.append("0");
                }
                rainProbability.append("%");
                views.setTextViewText(R.id.tv_rain_probability,
                        rainProbability.toString());

                // Wind
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));


                // refresh data if stale
                refreshIfStale(context, address, weatherEntity);

            } else {
                // Set empty data
                showLoadingView = WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context) ;
                // A refresh is requested only when one is due for this address and the device has
                // a network connection. The same flag later swaps in the loading animation.
                if (showLoadingView)
                    requestRefresh(context, address);
                // Without weather, the date and clock come from the device's clock and zone rather
                // than the address's offset.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(
                        System.currentTimeMillis(), "EEEE, MMMM dd"));

                // Dashes fill every value view so no reading shows in the empty state.
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed cloudy icon takes the place of the missing summary icon.
                views.setImageViewResource(R.id.iv_summary,
                        R.drawable.ic_cloudy_max);

                if (clockFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib
                            .getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(
                            R.id.tv_time_type,
                            UtilsLib.getDateTime(System.currentTimeMillis(),
                                    "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib
                            .getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(
                            R.id.tv_time_type,
                            "");
                }
            }

            // List adapters are bound whether or not weather was found, after the values are set.
            bindListAdapters(context, views, appWidgetId);

            // notifyWidgetDataChanged and updateWidgetLoading take only the context and widget id,
            // not this RemoteViews, and both run before the views are pushed.
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            updateWidgetLoading(context, appWidgetId);

            // The swap from the static refresh icon to its animated version is only recorded in
            // views; it takes effect when updateAppWidget applies them below.
            if (showLoadingView) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation,
                        View.VISIBLE);
            }

            // Content Click
            bindClickActions(context, views, appWidgetId, address);
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
