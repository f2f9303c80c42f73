/*
 * Fills the one-row transparent weather widget. It chooses a layout by screen height, finds the
 * address at the widget's saved position, binds that address's weather into a RemoteViews, then
 * pushes the views to AppWidgetManager. Unlike the larger sizes, it shows only the date, clock,
 * summary text and icon, the current temperature, and today's high and low. With cached weather it
 * asks for a refresh if the data is stale. Without weather it may request a refresh and show a
 * loading animation, and with no address it falls back to an empty layout.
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

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {

    /**
     * Fixed at one row for this size.
     */
    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Class<?> getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    /**
     * The first matching height check wins, so note8 takes precedence over s8 and s8 over hl. The
     * default layout applies only when none of the checks match.
     */
    @Override
    public int getLayoutId(Context context) {
        if (hasFullHeight(context))
            return R.layout.view_widget_transparent_5x1_note8;
        if (hasCompactHeight(context))
            return R.layout.view_widget_transparent_5x1_s8;
        if (hasDetailHeight(context)) {
            return R.layout.view_widget_transparent_5x1_hl;
        }
        return R.layout.view_widget_transparent_5x1;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {
        // Created on first use and reused across later updates through the field.
        if (addressManager == null)
            addressManager = new WidgetAddressManager();

        int currentPosition = WidgetProviderBase.loadAddressPosition(context, appWidgetId);

        // A null address sends the update to the empty layout below.
        Address address = addressManager.getAddressAtPosition(context, currentPosition, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        WeatherEntity weatherEntity;
        // Opacity is applied to the layout built above before the address check.
        float alpha = WidgetSettings.getTransparentWidgetOpacity(context);
        applyBackgroundAlpha(context, views, appWidgetId, alpha);

        if (address == null) {
            // This replaces views with a new object, so the alpha applied above does not reach the
            // pushed widget.
            views = buildTransparentEmptyViews(context, appWidgetId);
        } else {
            // Used only in the no-data branch to decide whether a refresh is due.
            String addressId = ApplicationModules.getAddressId(address);
            weatherEntity = addressManager.getWeatherEntity(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Device-zone date; both branches below overwrite it.
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

            boolean showLoadingView = false;
            if (weatherEntity != null) {

                // offset only shifts the clock readings; the date uses the entity's time zone
                // string instead.
                int offset = getTimeZoneOffset(address, weatherEntity);
                // Redraws the date for the forecast's time zone, which can differ from the
                // device's zone.
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));

                // Weather
                views.setTextViewText(
                        R.id.tv_summary,
                        WeatherUtils.getSummaryText(weatherEntity.getCurrently()
                                .getSummary(), context));

                // === Particular layout ====
                // Main Icon
                views.setImageViewResource(R.id.iv_summary,
                        getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

                // Temperature
                if (temperatureUnit.equals("C")) {
                    // Rounding happens after fahrenheitToCelsius, so the Celsius value comes from the
                    // unrounded source reading.
                    views.setTextViewText(R.id.tv_temp, String
                            .valueOf(Math.round(WeatherUtils
                                    .fahrenheitToCelsius(weatherEntity.getCurrently()
                                            .getTemperature()))));

                    // High and low read the first daily entry, so the daily list must be
                    // non-empty.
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
                    // Any unit but "C" shows the source value. Rounding twice gives the same
                    // result as rounding once; 71.5 shows as 72.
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
                    // In 12-hour mode the digits ("hh:mm") and the AM/PM marker ("a") go to
                    // separate views, both shifted by offset.
                    views.setTextViewText(R.id.tv_widget_hour,
                            TimeFormatter.formatNow(offset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type,
                            TimeFormatter.formatNow(offset, "a"));
                } else {
                    // Any clockFormat other than "12h" falls here and blanks the marker.
                    views.setTextViewText(R.id.tv_widget_hour,
                            TimeFormatter.formatNow(offset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }


                // refresh data if stale
                refreshIfStale(context, address, weatherEntity);
            } else {
                // Set empty data
                showLoadingView = WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context) ;
                // A refresh is requested only when one is due and the network is up; the same flag
                // controls the loading animation below.
                if (showLoadingView)
                    requestRefresh(context, address);
                // In the empty state the date and clock use the device's current time and zone.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(
                        System.currentTimeMillis(), "EEEE, MMMM dd"));
                // Only the four value fields in this layout are dashed.
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                // A fixed cloudy icon stands in for the missing summary icon.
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

            
            // Runs for both branches before the push. This size binds no list adapters and sends
            // no data-changed notice.
            updateWidgetLoading(context, appWidgetId);

            // The icon swap only changes views; it becomes visible when updateAppWidget applies
            // them below.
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
