/*
 * Renders a 5x3 transparent weather widget for the address stored at the widget's position:
 * location name, local date and clock, current conditions, today's high and low, precipitation,
 * wind, humidity, UV index and moon phase. updateWidget picks a layout by screen height and
 * applies the configured background opacity. It then fills the views from cached weather, or, when
 * none is cached, shows dashes and may request a refresh. A widget with no address gets the shared
 * empty layout instead. List adapters, click actions and the refresh-animation state are bound
 * before the whole view set is pushed through AppWidgetManager.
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

public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The checks run in order and the first match wins; a device that meets none of them gets
        // the default layout.
        if (this.hasFullHeight(context)) {
            return R.layout.view_widget_transparent_5x3_note8;
        } else if (this.hasCompactHeight(context)) {
            return R.layout.view_widget_transparent_5x3_s8;
        } else if (this.hasDetailHeight(context)) {
            return R.layout.view_widget_transparent_5x3_hl;
        } else {
            return R.layout.view_widget_transparent_5x3;
        }
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created lazily because the inherited field can still be null when this runs.
        if (addressManager == null) {
            addressManager = new WidgetAddressManager();
        }
        int position = WidgetProviderBase.loadAddressPosition(context, appWidgetId);
        Address addressAtPosition = addressManager.getAddressAtPosition(context, position, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        // The opacity applies only to this view set; the missing-address branch below discards it
        // for a separately built one.
        this.applyBackgroundAlpha(context, remoteViews, appWidgetId, WidgetSettings.getTransparentWidgetOpacity(context));
        if (addressAtPosition == null) {
            remoteViews = buildTransparentEmptyViews(context, appWidgetId);
        } else {

            String addressId = ApplicationModules.getAddressId(addressAtPosition);
            WeatherEntity weatherEntity = addressManager.getWeatherEntity(context, addressAtPosition);
            remoteViews.setTextViewText(R.id.tv_address_name, addressAtPosition.getFormatted_address());
            // The device-zone date comes first so the line always has a value. The weather branch
            // overwrites it with the location's zone, and the no-data branch with the current
            // time.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

            boolean showRefreshAnimation = false;
            if (weatherEntity != null) {

                // This is the offset of the location's zone, so the clock below shows the
                // location's time rather than the device's.
                int timeZoneOffset = getTimeZoneOffset(addressAtPosition, weatherEntity);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction: 0.65 shows "65%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context,weatherEntity.getCurrently().getUvIndex()));

                remoteViews.setImageViewResource(R.id.iv_summary, this.getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase comes from the first daily entry, parsed from its string form.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Only "C" converts; any other unit shows the stored Fahrenheit values, rounded.
                if (temperatureUnit.equals("C")) {
                    // Converted, then rounded: 50.4 converts to about 10.2, and displays "10".
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // In 12-hour mode the AM/PM marker goes to its own view; 24-hour mode sets that
                // view to an empty string.
                if (clockFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(timeZoneOffset,"hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatNow(timeZoneOffset,"a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(timeZoneOffset,"HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // The result has the form "(type) NN%", for example "(label) 40%" for a
                // probability of 0.4.
                StringBuilder percentageBuilder = new StringBuilder();
                percentageBuilder.append("(").append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    // A null probability is treated as "0", and a bad string is caught below. The
                    // value is rounded, so 0.53 shows 53.
                    percentageBuilder.append(" ").append(Math.round(Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));

                } catch (NumberFormatException e) {
                    // The catch adds no space, so an unparsable value yields "(label)0%".
                    percentageBuilder.append("0");
                }
                percentageBuilder.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, percentageBuilder.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));


                // This is reached only when cached weather exists; without it, the branch below
                // decides through isRefreshDue and requestRefresh instead.
                refreshIfStale(context, addressAtPosition, weatherEntity);

            } else {

                // A refresh is requested only when one is due for this address and the network is
                // connected; the same flag later switches on the spinning refresh icon.
                showRefreshAnimation = WidgetProviderBase.isRefreshDue(addressId)
                        && UtilsLib.isNetworkConnect(context);
                if (showRefreshAnimation) {
                    requestRefresh(context, addressAtPosition);
                }

                // Without weather, the date and clock are formatted from System.currentTimeMillis
                // through UtilsLib, with no location offset.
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
            // These steps run in both weather branches but not for a missing address, whose empty
            // layout is pushed without list adapters or click actions.
            bindListAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            updateWidgetLoading(context, appWidgetId);

            // The static refresh icon is swapped for the animated one only when a refresh was
            // requested above.
            if (showRefreshAnimation) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickActions(context, remoteViews, appWidgetId, addressAtPosition);

        }
        // This is the one push for every path, sending either the empty-address views or the
        // filled layout.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
