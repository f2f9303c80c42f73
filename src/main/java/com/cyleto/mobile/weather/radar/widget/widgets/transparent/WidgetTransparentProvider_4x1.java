/*
 * Draws the one-row transparent weather widget for a single widget id. updateWidget looks up the
 * address saved for that id through a WidgetAddressManager created on first use, picks a layout
 * from the screen-height checks, and fills RemoteViews from the WeatherEntity returned for that
 * address. When there is no entity it shows "--" placeholders and the device clock, and asks for
 * new data if a refresh is due and the network is up. A null address swaps in the views from
 * buildEmptyViews. Both paths end in one appWidgetManager.updateAppWidget call, so every view
 * change has to be made before it.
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        // One row; the 4x2 and 4x3 providers return 2 and 3 for their taller layouts.
        return 1;
    }

    @Override
    public int getLayoutId(Context context) {
        // The checks run in this order and the first true one wins, so a screen that passes
        // several height tests gets the full-height layout. The plain layout is used only when
        // none of them holds.
        if (hasFullHeight(context))
            return R.layout.view_widget_transparent_4x1_note8;
        else if (hasCompactHeight(context))
            return R.layout.view_widget_transparent_4x1_s8;
        else if (hasDetailHeight(context))
            return R.layout.view_widget_transparent_4x1_hl;
        else
            return R.layout.view_widget_transparent_4x1;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        // The address manager is created lazily and reused on later updates of this provider instance.
        if (addressManager == null) addressManager = new WidgetAddressManager();
        // The position saved for this widget id selects which address the widget shows; a null
        // address from the next call leads to the empty views below.
        int position = WidgetProviderBase.loadAddressPosition(context, id);
        Address address = addressManager.getAddressAtPosition(context, position, id);
        // The layout id is resolved again on every update, so a change in the height checks takes
        // effect on the next redraw.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Fills the date from the device time zone first, so the line has text even without
        // weather data; the data branch overwrites it with the location's time zone.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        // Opacity comes from the transparent-widget setting and is applied to this id's views
        // before the branch.
        applyBackgroundAlpha(context, remoteViews, id, WidgetSettings.getTransparentWidgetOpacity(context));
        if (address == null) {
            // buildEmptyViews returns a separate RemoteViews object, so the date and opacity set
            // above are not part of what gets pushed for a missing address.
            remoteViews = buildEmptyViews(context, id);
        } else {
            // Set to true only when the no-data branch sends a refresh request; it then swaps the
            // refresh icon for its animated view.
            boolean showRefreshAnimation = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressManager.getWeatherEntity(context, address);
            // The address name is written before the branch, so it shows whether or not weather
            // data exists.
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            // Assigned only when an entity exists, because the offset needs the entity; the
            // no-data branch reads the device clock instead.
            int offset;
            if (weatherEntity != null) {
                // This offset drives TimeFormatter, so the clock shows local time at the address
                // rather than the device's time.
                offset = getTimeZoneOffset(address, weatherEntity);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // The icon is chosen from both the summary text and the icon code of the current
                // conditions.
                remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Both Celsius and the other unit round to a whole number. In Celsius the raw
                // value is converted first and rounded after.
                if (temperatureUnit.equals("C")) {
                    // temperatureUnit is compared with equals, so it must not be null here; any
                    // value other than "C" takes the else branch. Math.round rounds halves upward,
                    // so 21.5 shows as 22 and -3.5 as -3.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    // The first entry of the daily list supplies the max and min; an empty list
                    // makes get(0) throw IndexOutOfBoundsException.
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Values are shown as stored, with no conversion; for example 71.5 becomes
                    // "72".
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Only the exact string "12h" picks the 12-hour clock: "hh:mm" gives hours 01–12
                // and "a" puts the AM/PM marker in tv_time_type. Any other value uses "HH:mm" and
                // clears the marker.
                if (clockFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatNow(offset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
                // The entity already drawn above stays on screen whatever refreshIfStale starts.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // isRefreshDue is checked first, per address id; the network check runs only when
                // a refresh is due.
                if (WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    showRefreshAnimation = true;
                }
                // The device time zone is used because there is no entity time zone to read.
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                // Every field the data branch fills gets "--", and the icon becomes a fixed cloudy
                // drawable.
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (clockFormat.equals("12h")) {
                    // Without an entity there is no offset, so the hour comes from the device
                    // clock via System.currentTimeMillis.
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Called in both branches, before the refresh animation views are toggled.
            updateWidgetLoading(context, id);


            if (showRefreshAnimation) {
                // Hides the static refresh icon and shows its animated counterpart while the
                // requested refresh is running.
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);

            }

            // Click actions depend on the address, so they are bound only when one was found.
            bindClickActions(context, remoteViews, id, address);

        }
        // RemoteViews reach the host only through this call, so any setter placed after it would
        // not appear on screen.
        appWidgetManager.updateAppWidget(id, remoteViews);
    }


}
