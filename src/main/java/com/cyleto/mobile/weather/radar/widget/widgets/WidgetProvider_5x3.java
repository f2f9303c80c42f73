/*
 * Draws the five-by-three weather widget for one widget id on each updateWidget call. The pass
 * resolves the widget's stored address through WidgetAddressManager and fills the clock, date and
 * background from the device first. It then overwrites them from the cached WeatherEntity when one
 * exists, or fills placeholders and may start a refresh when it does not. Layout checks,
 * formatting, refresh, list and click helpers and the clock, unit and address-count settings are
 * inherited from BaseWidgetProvider. The finished RemoteViews are pushed to AppWidgetManager at
 * the end.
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

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x3.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Tests height variants in a fixed order, full then compact then detail, and the first
        // that holds picks the layout; when none holds, the plain five-by-three layout is used.
        return hasFullHeight(context) ?
                R.layout.view_widget_5x3_note8 :
                hasCompactHeight(context) ?
                        R.layout.view_widget_5x3_s8 :
                        hasDetailHeight(context) ?
                                R.layout.view_widget_5x3_hl :
                                R.layout.view_widget_5x3;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager mgr, int appWidgetId) {
        // The address manager is built lazily on first update and then reused for later updates.
        if (addressManager == null) {
            addressManager = new WidgetAddressManager();
        }
        // Gives -1 for a widget with no stored entry, which getAddressAtPosition clamps and saves.
        int position = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        Address address = addressManager.getAddressAtPosition(context, position, appWidgetId);
        // The layout is built up front but is swapped for the empty views when no address exists.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            // Nothing else is set in this case; the empty views go straight to updateAppWidget.
            remoteViews = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressManager.getWeatherEntity(context, address);
            // Device time and the default time zone fill the clock and date first, so they show
            // even with no cached weather; with data they are redrawn using the location's offset
            // and time zone.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
            // Only the exact value "12h" switches to the 12-hour clock with its am/pm marker; any
            // other value keeps 24-hour time and an empty marker.
            if (clockFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));
            boolean dataFetching = false;
            if (weatherEntity != null) {
                // One offset, derived from the address and the entity, drives the sunrise, sunset
                // and clock texts below so they show the location's local time.
                int timeZoneOffset = getTimeZoneOffset(address, weatherEntity);
                // Requires at least one daily entry; index 0 is read as today for sunrise, sunset
                // and the max and min temperatures.
                DataDay today = weatherEntity.getDaily().getData().get(0);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                // Humidity is a fraction turned into a whole percent: 0.634 becomes 63.4, rounds
                // to 63 and shows as 63%.
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weatherEntity.getCurrently().getIcon()));
                if (clockFormat.equals("12h")) {
                    // Sunrise and sunset come in seconds and are scaled to millis; the 1000L
                    // literal keeps the product in long arithmetic.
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
                // Stored temperatures are Fahrenheit. They are rounded after conversion, so 71.6F
                // is 22.0C, shown as 22.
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
                    // Without conversion the Fahrenheit value is only rounded, so 71.6 is shown as
                    // 72.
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
                // Clears any bitmap previously set on iv_background_widget.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // The text is built as "(type) NN%". A precipitation probability of "0.35" gives
                // 35, rounded to a whole percent.
                StringBuilder rainProbability = new StringBuilder();
                rainProbability.append("(");
                rainProbability.append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()));
                rainProbability.append(")");
                try {
                    rainProbability.append(" ");
                    // A null probability is read as "0"; text that is not a number throws, and the
                    // catch appends 0 after the space already added, so the line still reads
                    // (type) 0%.
                    rainProbability.append(Math.round(Float.parseFloat((weatherEntity.getCurrently().getPrecipProbability() == null) ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainProbability.append("0");
                }
                remoteViews.setTextViewText(R.id.tv_rain_probability, rainProbability.append("%").toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                refreshIfStale(context, address, weatherEntity);
            } else {
                // With no cached data a fetch starts only when the address is outside the
                // two-minute window of isRefreshDue and a network is connected; dataFetching then
                // swaps the refresh icon for the animation further down.
                if (WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    dataFetching = true;
                }
                // Every data field gets the "--" placeholder plus the empty icon and background,
                // whether or not a fetch was started.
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
            // The list adapters are bound and their data change is notified in both branches, with
            // cached data or without.
            bindListAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            // addressCount is inherited; with one address or none the arrows are hidden, since
            // stepping would land on the same address, for example showNextAddress with one
            // address moves 0 to 0.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            updateWidgetLoading(context, appWidgetId);
            // This is applied after updateWidgetLoading so the fetching state wins over whatever
            // refresh-icon state was set earlier in this pass.
            if (dataFetching) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click actions are bound last, with the address resolved above.
            bindClickActions(context, remoteViews, appWidgetId, address);
        }
        // Pushes to this widget id only, either the filled layout or the empty views.
        mgr.updateAppWidget(appWidgetId, remoteViews);
    }
}
