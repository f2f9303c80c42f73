/*
 * Renders a 5x4 transparent weather widget showing one saved address: place name, local date and
 * time, current summary and icon, today's high and low, precipitation chance, wind, humidity, UV
 * index and moon phase. updateWidget resolves the address for the widget's stored position,
 * chooses a height-specific layout and sets the background opacity from the transparent-widget
 * setting. When weather is cached it fills every field and may trigger a stale-data refresh. When
 * weather is missing it fills dashes and, if a refresh is due and the network is up, requests one
 * and shows the animated refresh icon. A widget without an address gets the shared empty views,
 * and each path ends with a single updateAppWidget call.
 */
package com.cyleto.mobile.weather.radar.widget.widgets.transparent;

import android.app.Dialog;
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

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Height checks are tried in this order and the first true one picks the layout; otherwise
        // the plain 5x4 layout is used.
        if (this.hasFullHeight(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        } else if (this.hasCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        } else if (this.hasDetailHeight(context)) {
            return R.layout.view_widget_transparent_5x4_hl;
        } else {
            return R.layout.view_widget_transparent_5x4;
        }
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The inherited address manager may be null here, so it is built on first use.
        if (addressManager == null) {
            addressManager = new WidgetAddressManager();
        }
        int position = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        Address addressAtPosition = addressManager.getAddressAtPosition(context, position, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        // Opacity is set on the freshly inflated layout only; when the address is missing, that
        // layout is thrown away for the empty views.
        this.applyBackgroundAlpha(context, remoteViews, appWidgetId, WidgetSettings.getTransparentWidgetOpacity(context));
        if (addressAtPosition == null) {
            remoteViews = buildTransparentEmptyViews(context, appWidgetId);
        } else {

            String addressId = ApplicationModules.getAddressId(addressAtPosition);
            WeatherEntity weatherEntity = addressManager.getWeatherEntity(context, addressAtPosition);
            remoteViews.setTextViewText(R.id.tv_address_name, addressAtPosition.getFormatted_address());
            // The date line is set first with the device zone so it never stays blank. It is
            // overwritten below with the weather zone, or with the current time when no weather is
            // cached.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

            boolean showRefreshAnimation = false;
            if (weatherEntity != null) {

                // The offset of the location's zone drives the clock text, so the time shown is
                // the location's time, not the device's.
                int timeZoneOffset = getTimeZoneOffset(addressAtPosition, weatherEntity);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is stored as a fraction, so 0.8 displays "80%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context,weatherEntity.getCurrently().getUvIndex()));

                remoteViews.setImageViewResource(R.id.iv_summary, this.getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon icon uses the first daily entry's phase, which is stored as a string
                // and parsed to a double.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Only the "C" unit triggers conversion; otherwise the stored Fahrenheit values
                // are shown rounded.
                if (temperatureUnit.equals("C")) {
                    // The reading is rounded after conversion. For example, 71.6 converts to about
                    // 22.0 and displays as "22".
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // The 12-hour clock splits the hour and the AM/PM marker into two views; the
                // 24-hour clock leaves the marker view empty.
                if (clockFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(timeZoneOffset,"hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatNow(timeZoneOffset,"a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(timeZoneOffset,"HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // The label is wrapped in parentheses and followed by the percentage, for example
                // "(label) 5%" for 0.05.
                StringBuilder percentageBuilder = new StringBuilder();
                percentageBuilder.append("(").append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    // A null probability counts as "0", and an unparsable string falls to the
                    // catch. The fraction is rounded: 0.237 gives "(label) 24%".
                    percentageBuilder.append(" ").append(Math.round(Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    // No space is added on this path, so an unparsable probability displays
                    // "(label)0%".
                    percentageBuilder.append("0");
                }
                percentageBuilder.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, percentageBuilder.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // Called only when weather is cached; the no-weather branch uses isRefreshDue and
                // requestRefresh instead.
                refreshIfStale(context, addressAtPosition, weatherEntity);

            } else {
                // Both a due refresh for this address id and a network connection are needed; the
                // result also decides the refresh-icon swap further down.
                showRefreshAnimation = WidgetProviderBase.isRefreshDue(addressId)
                        && UtilsLib.isNetworkConnect(context);
                if (showRefreshAnimation) {
                    requestRefresh(context, addressAtPosition);
                }
                // With no weather, the date and time come from the current system time via
                // UtilsLib, ignoring the location offset.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (clockFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // These calls happen only when an address exists; the empty views pushed for a missing
            // address get no list adapters or click actions.
            bindListAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);

            final Dialog dialog = new Dialog(context);

            updateWidgetLoading(context, appWidgetId);

            // The animated refresh icon replaces the static one only when a refresh was actually
            // requested in the no-weather branch.
            if (showRefreshAnimation) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickActions(context, remoteViews, appWidgetId, addressAtPosition);
        }
        // The single final push covers both the empty-address views and the filled layout.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
