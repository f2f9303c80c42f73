/*
 * Draws the two-row transparent weather widget for a single widget id. It follows the same flow as
 * the one-row provider: it resolves the address saved for the id through a lazily created
 * WidgetAddressManager, picks a layout from the height checks, and either fills the views from the
 * address's WeatherEntity or shows placeholders and asks for a refresh. This layout also shows
 * humidity, UV index, a moon-phase icon, a precipitation line and wind speed. A null address swaps
 * in buildEmptyViews, and both paths finish with one updateAppWidget call.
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

public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    @Override
    public int getRowCount() {
        // Two rows, between the 4x1 provider's 1 and the 4x3 provider's 3.
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first true height check wins, so the order decides the layout when several checks
        // hold; the plain 4x2 layout is the fallback.
        if (hasFullHeight(context))
            return R.layout.view_widget_transparent_4x2_note8;
        else if (hasCompactHeight(context))
            return R.layout.view_widget_transparent_4x2_s8;
        else if (hasDetailHeight(context))
            return R.layout.view_widget_transparent_4x2_hl;
        else
            return R.layout.view_widget_transparent_4x2;
    }


    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        // The address manager is created on first use and kept for later updates.
        if (addressManager == null) addressManager = new WidgetAddressManager();
        // The saved position picks this widget's address; a null result from the next line takes
        // the empty-views path.
        int position = WidgetProviderBase.loadAddressPosition(context, id);
        Address address = addressManager.getAddressAtPosition(context, position, id);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Opacity is applied before the branch; when the address is null, the RemoteViews from
        // buildEmptyViews replace this object.
        applyBackgroundAlpha(context, remoteViews, id, WidgetSettings.getTransparentWidgetOpacity(context));
        if (address == null) {

            // A separate views object, so the opacity set above is not part of what gets pushed
            // here.
            remoteViews = buildEmptyViews(context, id);

        } else {
            // Becomes true only after a refresh request is sent, which switches the refresh icon
            // to its animated view.
            boolean showRefreshAnimation = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressManager.getWeatherEntity(context, address);
            // The address name is written before the branch, so it also shows while data is
            // missing.
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Placeholder date text; both branches below overwrite it.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, formatDateLine(context, TimeZone.getDefault().getID())));
            int offset;
            if (weatherEntity != null) {
                // The offset from the address and entity moves the clock to the location's local
                // time.
                offset = getTimeZoneOffset(address, weatherEntity);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is treated as a fraction: 0.634 × 100.0 = 63.4, which rounds to 63 and
                // shows as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                // WeatherUtils turns the numeric UV index into display text using the context.
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvIndexText(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase is stored as a string. Double.parseDouble throws
                // NumberFormatException for non-numeric text and NullPointerException for null,
                // and nothing here catches either, so the update ends before updateAppWidget.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Both units round to a whole number. In Celsius the value is rounded after
                // conversion.
                if (temperatureUnit.equals("C")) {
                    // Conversion happens before rounding; only the exact string "C" selects this
                    // branch, and temperatureUnit must not be null.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Stored values are shown as they are, rounded; for example 71.5 shows as
                    // "72". The max and min come from the first daily entry.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // "12h" gives hours 01–12 plus the AM/PM marker; any other value gives a 00–23
                // hour and clears tv_time_type.
                if (clockFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, TimeFormatter.formatNow(offset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, TimeFormatter.formatNow(offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // The precipitation line is the type in brackets, then the probability as a
                // percent; if getPrecipTypeText returns "Rain" and the probability is "0.2", the
                // text is "(Rain) 20%".
                StringBuilder pop = new StringBuilder();
                pop.append("(");
                // The type text is added outside the try, so it survives a failure to parse the
                // probability.
                pop.append(WeatherUtils.getPrecipTypeText(context, weatherEntity.getCurrently().getPrecipType()));
                pop.append(")");
                // The try covers only the probability, since Float.parseFloat throws
                // NumberFormatException on text that is not a number.
                try {
                    pop.append(" ");
                    // A null probability counts as "0". The value is rounded, so "0.53"
                    // gives 53.
                    pop.append(Math.round(Float.parseFloat((weatherEntity.getCurrently().getPrecipProbability() == null) ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    // A probability that cannot be parsed shows as 0%. The space was already
                    // appended, so the output becomes "(...) 0%".
                    pop.append("0");
                }

                // Added on both the success path and the catch path, so the line always ends in a
                // percent sign.
                pop.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, pop.toString());
                // Wind speed goes through formatWindSpeed, which receives the context along with
                // the raw value.
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // The views built above keep showing this entity whatever refreshIfStale starts.
                refreshIfStale(context, address, weatherEntity);

            } else {
                // The refresh is requested only when it is due for this address id and a network
                // is available; otherwise the placeholders stay without an animation.
                if (WidgetProviderBase.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestRefresh(context, address);
                    showRefreshAnimation = true;
                }
                // With no entity, the date uses the device clock and the pattern "EEEE, MMMM dd":
                // full weekday and month names and a two-digit day.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                // The extra fields of this layout get "--" too, so every text field the data
                // branch fills has a value here.
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed cloudy drawable stands in for the summary icon.
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (clockFormat.equals("12h")) {
                    // The hour comes from the device clock because there is no location offset
                    // without an entity.
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

            }


            // Runs for every resolved address, before the refresh views are toggled.
            updateWidgetLoading(context, id);

            if (showRefreshAnimation) {
                // Hides the static refresh icon and shows the animated one.
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);

            }
            // Click handling needs the address, so the empty-views path does not reach this line.
            bindClickActions(context, remoteViews, id, address);

        }
        // Pushes whichever RemoteViews this method ended with; changes made after this call would
        // not reach the widget.
        appWidgetManager.updateAppWidget(id, remoteViews);
    }

}
