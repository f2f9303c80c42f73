/*
 * Fills the two-row transparent weather widget for one app widget id. It selects a layout by
 * screen height, resolves the address at the widget's saved position and binds that address's
 * cached weather into a RemoteViews. Bound values include current conditions, today's high and
 * low, humidity, UV, moon phase, rain chance, wind and a clock shifted to the location's offset.
 * When weather is present, a stale-data refresh may be scheduled; when it is absent, dashes are
 * shown and a refresh with a loading animation may start. Each path ends with the views pushed to
 * AppWidgetManager.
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

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {

    /**
     * Fixed at two rows for this size.
     */
    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Class<?> getWidgetClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    /**
     * Checks are tried in order and the first true one decides, so a screen matching several
     * height checks gets the earliest layout listed. All returned layouts must carry the ids bound
     * in updateWidget.
     */
    @Override
    public int getLayoutId(Context context) {
        if (hasFullHeight(context))
            return R.layout.view_widget_transparent_5x2_note8;
        if (hasCompactHeight(context))
            return R.layout.view_widget_transparent_5x2_s8;
        if (hasDetailHeight(context)) {
            return R.layout.view_widget_transparent_5x2_hl;
        }
        return R.layout.view_widget_transparent_5x2;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The address manager is created lazily and then kept in the field.
        if (addressManager == null) addressManager = new WidgetAddressManager();
        int currentPosition = WidgetProviderBase.loadAddressPosition(context, appWidgetId);

        // A null result here routes the update to the empty layout.
        Address address = addressManager.getAddressAtPosition(context, currentPosition, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        WeatherEntity weatherEntity;

        // Opacity from the widget settings is applied before the address check.
        float alpha = WidgetSettings.getTransparentWidgetOpacity(context);
        applyBackgroundAlpha(context, views, appWidgetId, alpha);
        if (address == null) {
            // views becomes a different object here, so the alpha set on the earlier one is not
            // pushed.
            views = buildTransparentEmptyViews(context, appWidgetId);
        } else {
            // addressId only matters in the no-data branch.
            String addressId = ApplicationModules.getAddressId(address);
            weatherEntity = addressManager.getWeatherEntity(context, address);
            views.setTextViewText(R.id.tv_address_name,
                    address.getFormatted_address());
            // The device-zone date is overwritten in both branches below.
            views.setTextViewText(R.id.tv_widget_date,
                    formatDateLine(context, TimeZone.getDefault().getID()));

            boolean showLoadingView = false;
            if (weatherEntity != null) {

                // offset shifts only the clock readings further down.
                int offset = getTimeZoneOffset(address, weatherEntity);

                // Uses the forecast's time zone for the date. The bindings below read daily entry
                // 0, so the daily list must be non-empty. Humidity is a fraction turned into a
                // percentage, so 0.456 becomes "46%".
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
                    // The temperature is rounded after fahrenheitToCelsius; for example 33.6
                    // converts to 0.9 and shows as 1.
                    views.setTextViewText(R.id.tv_temp, String
                            .valueOf(Math.round(WeatherUtils
                                    .fahrenheitToCelsius(weatherEntity.getCurrently()
                                            .getTemperature()))));
                    // Today's high and low from the first daily entry get the same conversion as
                    // the current reading.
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
                    // Any unit other than "C" keeps the source value. The second round has no
                    // further effect, so 71.5 shows as 72.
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
                    // The 12-hour display puts "hh:mm" and the "a" marker in separate views, both
                    // shifted by offset.
                    views.setTextViewText(R.id.tv_widget_hour,
                            TimeFormatter.formatNow(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type,
                            TimeFormatter.formatNow(offset, "a"));
                } else {
                    // Any clockFormat other than "12h" uses 24-hour time with an empty marker.
                    views.setTextViewText(R.id.tv_widget_hour,
                            TimeFormatter.formatNow(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }


                // Chance Rain
                StringBuilder rainProbability = new StringBuilder();
                // The text takes the form "(T) N%", where T is the type text; 0.53 gives "(T)
                // 53%".
                rainProbability.append("(")
                        .append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()))
                        .append(")");
                // The space is appended before parseFloat is evaluated, so even a failed parse
                // keeps "(T) " ahead of the fallback.
                try {
                    // A null probability counts as "0", and the value is rounded, so 0.53 gives
                    // 53.
                    rainProbability
                            .append(" ")
                            .append(Math.round(Float
                                    .parseFloat(weatherEntity.getCurrently()
                                            .getPrecipProbability() == null ? "0"
                                            : weatherEntity.getCurrently()
                                                    .getPrecipProbability()) * 100));

                } catch (NumberFormatException e) {
                    // An unparsable probability still yields a number, "0", before the percent
                    // sign.
                    rainProbability.append("0");
                }
                rainProbability.append("%");
                // Set only after the percent sign, so every outcome ends with "%".
                views.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());
                // Wind speed
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // refresh data if stale
                refreshIfStale(context, address, weatherEntity);
            } else {
                // Set empty data
                showLoadingView = WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context) ;
                // A refresh is requested only when one is due for this address and the device is
                // online; the flag is reused for the loading animation.
                if (showLoadingView)
                    requestRefresh(context, address);
                // With no weather, the date and clock use the device's time and zone rather than
                // the address's offset.
                views.setTextViewText(R.id.tv_widget_date,
                        UtilsLib.getDateTime(System.currentTimeMillis(),
                                "EEEE, MMMM dd"));

                // Every value view is dashed so no reading is shown in the empty state.
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed cloudy icon stands in for the summary icon.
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

            // Runs for both branches before the push; it takes the widget id, not this
            // RemoteViews.
            updateWidgetLoading(context, appWidgetId);

            // The switch to the animated refresh icon is recorded in views and shows once
            // updateAppWidget applies them.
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
