/*
 * Builds the five-by-four weather widget, one widget id per updateWidget call, following the same
 * steps as the five-by-three provider but with its own layouts and a row count of four. Each pass
 * reads the widget's stored position, lets WidgetAddressManager clamp it to an address, then draws
 * device time first and location data over it when a WeatherEntity is cached. Without cached data
 * it shows placeholders and may request a fetch. Shared helpers and the clock, unit and
 * address-count settings are inherited from BaseWidgetProvider, and the result goes to
 * AppWidgetManager last.
 */
package com.cyleto.mobile.weather.radar.widget.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.widgets.provider.BaseWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_5x4 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first height check that holds wins, in the order full, compact, detail; otherwise
        // the default five-by-four layout is chosen.
        return hasFullHeight(context) ?
                R.layout.view_widget_5x4_note8 :
                hasCompactHeight(context) ?
                        R.layout.view_widget_5x4_s8 :
                        hasDetailHeight(context) ?
                                R.layout.view_widget_5x4_hl :
                                R.layout.view_widget_5x4;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager mgr, int appWidgetId) {
        // The address manager is built on first use and reused afterwards.
        if (addressManager == null) {
            addressManager = new WidgetAddressManager();
        }
        // A widget without a stored entry yields -1, which getAddressAtPosition turns into index 0
        // and stores.
        int position = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        Address address = addressManager.getAddressAtPosition(context, position, appWidgetId);
        // Replaced by buildEmptyViews below when no address can be shown.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            remoteViews = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressManager.getWeatherEntity(context, address);
            // Clock defaults come from the device, so the widget shows the time even before any
            // weather is cached.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            // Any clockFormat other than "12h" leaves the 24-hour text and a blank am/pm field.
            if (clockFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            // The date line first uses the device time zone id and is redrawn with the entity's
            // time zone when data exists.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));
            boolean dataFetching = false;
            if (weatherEntity != null) {
                // The location's offset is applied to sunrise, sunset and the current clock, so
                // these can differ from device time.
                int timeZoneOffset = getTimeZoneOffset(address, weatherEntity);
                // Index 0 of the daily list stands for today and must exist in this branch.
                DataDay today = weatherEntity.getDaily().getData().get(0);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                // A humidity of 0.9 becomes 90.0 after scaling and is shown as 90%.
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weatherEntity.getCurrently().getIcon()));
                if (clockFormat.equals("12h")) {
                    // Times in seconds are scaled by 1000L to millis before formatting with the
                    // location offset.
                    remoteViews.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatDate(today.getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, TimeFormatter.formatDate(today.getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, TimeFormatter.formatNow(timeZoneOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_sunrise, TimeFormatter.formatDate(today.getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, TimeFormatter.formatDate(today.getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                }
                // Values arrive in Fahrenheit and are rounded after conversion to Celsius. For
                // example 50.4 is 10.2C, shown as 10.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(
                            Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))
                    );
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(
                            Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))
                    );
                } else {
                    // Fahrenheit values are only rounded: 50.4 is shown as 50.
                    remoteViews.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(
                            Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))
                    );
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(
                            Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))
                    );
                }
                // Removes any bitmap left on iv_background_widget.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // A probability of "0.07" is shown as 7 and a value of "0.53" as 53, since the
                // float is rounded to an int.
                StringBuilder rainProbability = new StringBuilder();
                rainProbability.append("(");
                rainProbability.append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()));
                rainProbability.append(")");
                try {
                    rainProbability.append(" ");
                    // A null value stands for 0; text that Float.parseFloat rejects lands in the
                    // catch, which adds 0 after the space, giving (type) 0%.
                    rainProbability.append(Math.round(Float.parseFloat((weatherEntity.getCurrently().getPrecipProbability() == null) ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainProbability.append("0");
                }
                remoteViews.setTextViewText(R.id.tv_rain_probability, rainProbability.append("%").toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                refreshIfStale(context, address, weatherEntity);
            } else {
                // A missing entity triggers a fetch only when isRefreshDue allows it and the
                // network is up; otherwise only the placeholders are shown in this pass.
                if (WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    dataFetching = true;
                }
                // While there is no entity, every data field shows "--" and the unit text is
                // blank.
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max,
                        "--");
                remoteViews.setTextViewText(R.id.tv_temp_min,
                        "--");
                remoteViews.setTextViewText(R.id.tv_sunrise,
                        "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIcon(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // Adapters are bound and notified for both the cached case and the placeholder case.
            bindListAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            // Arrows appear only when addressCount exceeds one; with a single address both the
            // next and previous steps return to index 0.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            updateWidgetLoading(context, appWidgetId);
            // This runs after updateWidgetLoading so the spinner state overrides the normal refresh
            // icon.
            if (dataFetching) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click handlers get the resolved address after all views are set.
            bindClickActions(context, remoteViews, appWidgetId, address);
        }
        // Sends the views for this widget id alone, filled or empty.
        mgr.updateAppWidget(appWidgetId, remoteViews);
    }
}
