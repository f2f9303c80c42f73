/*
 * Draws the three-row transparent weather widget for a single widget id. Like the 4x1 and 4x2
 * providers, it resolves the address saved for the id, picks a layout from the height checks, and
 * fills the views either from the address's WeatherEntity or with "--" placeholders and a refresh
 * request. The current-conditions fields match the 4x2 layout. For any resolved address it also
 * calls bindListAdapters and WeatherUtils.notifyWidgetDataChanged for this id before binding
 * clicks. A null address swaps in buildEmptyViews, and both paths finish with one updateAppWidget
 * call.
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

public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        // Three rows, the tallest of the three transparent providers.
        return 3;
    }

    @Override
    public int getLayoutId(Context context) {
        // The height checks are tried in order and the first true one picks the layout; the plain
        // 4x3 layout applies when none holds.
        if (hasFullHeight(context))
            return R.layout.view_widget_transparent_4x3_note8;
        else if (hasCompactHeight(context))
            return R.layout.view_widget_transparent_4x3_s8;
        else if (hasDetailHeight(context))
            return R.layout.view_widget_transparent_4x3_hl;
        else
            return R.layout.view_widget_transparent_4x3;

    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        // The address manager is created on the first update and reused on later ones by this
        // provider instance.
        if (addressManager == null) addressManager = new WidgetAddressManager();
        // The position saved for this widget id selects the address; a null address leads to the
        // empty views.
        int position = WidgetProviderBase.loadAddressPosition(context, id);
        Address address = addressManager.getAddressAtPosition(context, position, id);
        // The layout is resolved on every update, so the choice follows the current height checks.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Placeholder date text; both branches below write their own date.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, formatDateLine(context, TimeZone.getDefault().getID())));
        // Opacity is applied before the branch; a null address replaces these views with the ones
        // from buildEmptyViews.
        applyBackgroundAlpha(context, remoteViews, id, WidgetSettings.getTransparentWidgetOpacity(context));
        if (address == null) {
            // A separate views object, so the date and opacity set above are not what gets pushed
            // for a missing address.
            remoteViews = buildEmptyViews(context, id);
        } else {
            // Set only after a refresh request is sent; it swaps the refresh icon for its
            // animation.
            boolean showRefreshAnimation = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressManager.getWeatherEntity(context, address);
            // The address name is written before the branch, so it shows in both cases.
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());


            // Assigned only in the data branch; the no-data branch reads the device clock.
            int offset;
            if (weatherEntity != null) {
                // This offset puts the clock in the location's local time.
                offset = getTimeZoneOffset(address, weatherEntity);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction scaled to a percent: 0.85 × 100.0 = 85.0, shown as "85%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Double.parseDouble throws on null or non-numeric moon-phase text, and no catch
                // here stops it, so the widget would not be pushed on that update.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Both units round to a whole number. In Celsius the value is rounded after
                // conversion.
                if (temperatureUnit.equals("C")) {
                    // Any value other than exactly "C" takes the else branch, and temperatureUnit
                    // must not be null for this equals call.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Shown without conversion and rounded halves upward; for example -3.5 shows
                    // as "-3". The max and min come from the first daily entry.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Only the exact string "12h" picks the 12-hour clock with the AM/PM marker;
                // otherwise the hour runs 00–23 and the marker is cleared.
                if (clockFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatNow(offset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text like "(Rain) 50%". A null probability counts as 0, and the value
                // is rounded to a whole percent.
                StringBuilder pop = new StringBuilder();
                pop.append("(");
                // The type text sits outside the try, so it stays in the line even when the
                // probability cannot be parsed.
                pop.append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()));
                pop.append(")");
                // The space is appended inside the try, before parsing, so a parse failure still
                // yields "(type) 0%".
                try {
                    pop.append(" ");
                    pop.append(Math.round(Float.parseFloat((weatherEntity.getCurrently().getPrecipProbability() == null) ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    // Text that Float.parseFloat rejects shows as 0.
                    pop.append("0");
                }

                // Added after both the success path and the catch path.
                pop.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, pop.toString());
                // Wind speed is formatted by the base provider's formatWindSpeed.
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // The views built above keep showing this entity whatever refreshIfStale starts.
                refreshIfStale(context, address, weatherEntity);


            } else {
                // isRefreshDue is checked per address id first; the network is checked only when a
                // refresh is due.
                if (WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    showRefreshAnimation = true;
                }
                // Without an entity, the date comes from the device clock with full weekday and
                // month names and a two-digit day.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                // The fields this layout adds over the 4x1 one also get "--", so each text field
                // the data branch fills has a value.
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed cloudy drawable replaces the summary icon while data is missing.
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (clockFormat.equals("12h")) {
                    // The device clock is used because no location offset exists without an
                    // entity.
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }


            // Runs after both branches, so it happens for every resolved address even while
            // weather data is missing.
            bindListAdapters(context, remoteViews, id);
            // Called after bindListAdapters for the same widget id.
            WeatherUtils.notifyWidgetDataChanged(context, id);

            // Runs for every resolved address, before the refresh views are toggled.
            updateWidgetLoading(context, id);

            if (showRefreshAnimation) {
                // Hides the static refresh icon and shows the animated one while the requested
                // refresh is pending.
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);

            }
            // Click actions need the address, so they are bound only on the resolved-address path.
            bindClickActions(context, remoteViews, id, address);

        }
        // The only point where the views reach the host; anything set after this call would not
        // appear.
        appWidgetManager.updateAppWidget(id, remoteViews);
    }

}
