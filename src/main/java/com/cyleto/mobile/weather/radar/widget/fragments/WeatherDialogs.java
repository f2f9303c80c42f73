/*
 * Builds and shows three weather popups: current conditions, a detail sheet of the present
 * readings, and a detail sheet for one forecast day or hour. Each show method inflates its layout
 * on its first call and keeps the child views in fields. On every call it detaches the cached root
 * from any earlier parent, fills the views from the model objects using the units saved in
 * preferences, and places the root in a new full-width, centered Dialog. Model temperatures are
 * treated as Fahrenheit and converted when the Fahrenheit flag is off. Because views are reused,
 * any field a given path does not set keeps the value from an earlier call.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.Pressure;
import com.cyleto.mobile.weather.radar.widget.models.WindSpeed;
import com.cyleto.mobile.weather.radar.widget.models.weather.Currently;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * The view caching works only while the same instance is kept; a new instance inflates each layout
 * again on its first call.
 */
public class WeatherDialogs {

    /**
     * Root of the current-conditions layout. It is null until showCurrentlyDialog first runs, then
     * reused with the views bound from it for every later call.
     */
    private View currentlyView;
    /**
     * Root of the forecast-item layout, inflated on the first showItemDetailDialog call; the item
     * fields below are bound from it at that point and stay bound.
     */
    private View itemView;
    private TextView dateText;
    /**
     * Package-visible views bound from itemView by showItemDetailDialog. They are null before that
     * method's first call.
     */
    TextView itemTemperatureUnitText;
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView itemDateText;
    TextView itemHumidityText;
    TextView itemChanceOfRainText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemApparentTemperatureText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemWindDirectionText;
    TextView itemOzoneText;
    TextView itemDayText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    ImageView itemWeatherImage;
    LinearLayout itemTemperatureLayout;
    LinearLayout itemMinMaxTemperatureLayout;
    View itemCloseView;
    /**
     * Views of the current-conditions layout, valid only after showCurrentlyDialog has inflated
     * currentlyView. Inside that method a local builder named windText shadows the view field, so
     * the view is reached through this.windText.
     */
    private TextView hourText, temperatureText, temperatureUnitText, minTemperatureText, maxTemperatureText, windText, summaryText, rainProbabilityText;
    private ImageView summaryImage, closeDialogImage;
    /**
     * dialogContainer is looked up inside currentlyView. detailView is the root of the detail
     * layout and is inflated on the first showWeatherDetailDialog call.
     */
    private View dialogContainer, detailView;
    /**
     * Views of the present-readings detail layout, bound once from detailView and reused
     * afterwards.
     */
    private TextView humidityText, precipitationText, apparentTemperatureText, dewPointText, cloudCoverText, pressureText, moonPhaseText
            , uvIndexText, sunriseText, sunsetText, chanceOfRainText;
    private ImageView weatherImage, moonPhaseImage, closeDetailImage;

    /**
     * Shows the current-conditions popup. currently supplies the live readings, and dataDay
     * supplies only the day's minimum and maximum temperature. Everything after the first
     * inflation sits in one try block, so a null summary, a missing window or any other runtime
     * error is printed and no dialog appears.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int timezoneOffset, DataDay dataDay) {
        if (currentlyView == null) {
            // Inflated with a null parent so the root can later be given to any Dialog. The
            // lookups run only on this first pass because the views live in fields.
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);

            dateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryImage = currentlyView.findViewById(R.id.iv_summary);
            closeDialogImage = currentlyView.findViewById(R.id.iv_close_dialog);
            dialogContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // A view can have only one parent. If the previous Dialog's content still holds the
            // root, clearing that parent lets setContentView attach it again instead of throwing.
            if (currentlyView.getParent() != null) ((ViewGroup) currentlyView.getParent()).removeAllViews();

            // The icon comes from the icon code. A summary containing "Humid" (case-sensitive)
            // replaces it with the humidity drawable, and a null summary throws here and ends the
            // method through the catch.
            int resId = WeatherUtils.getWeatherIcon(currently.getIcon());

            if (currently.getSummary().contains("Humid")) {
                resId = R.drawable.humidity;
            }

            summaryImage.setImageResource(resId);
            dateText.setText(TimeFormatter.formatDayAndDate(context, timezoneOffset));

            // The 12-hour flag is false unless the stored text is "true", so a missing preference
            // gives 24-hour "HH:mm" text such as 14:05. Otherwise "hh:mm a" gives text such as
            // 02:05 PM.
            if (!is12HourFormat(context)) {
                hourText.setText(TimeFormatter.formatNow(timezoneOffset, "HH:mm"));
            } else {
                hourText.setText(TimeFormatter.formatNow(timezoneOffset, "hh:mm a"));
            }
            summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));

            // In Fahrenheit mode the model values are only rounded, so 71.6 shows as 72 with the
            // unit letter F.
            if (isFahrenheit(context)) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                // One-digit positive Celsius values get a leading zero, so a converted 5 shows as
                // "05". Zero, negatives and values of 10 or more print as they are, so -3 stays
                // "-3".
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                // Min and max are not zero-padded, so the main reading may show "05" beside a
                // minimum of 3.
                minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }

            // Builds text such as "(Rain) 40%". The probability is a string fraction scaled by 100
            // and rounded, so "0.456" becomes 46. A null value counts as 0, and an unparsable
            // one prints 0.
            StringBuilder rainIndexBuilder = new StringBuilder();
            rainIndexBuilder.append("(").append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType())).append(")");
            try {
                rainIndexBuilder.append(" ").append(Math.round(Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100f));
            } catch (NumberFormatException e) {
                rainIndexBuilder.append("0");
            }
            rainIndexBuilder.append("%");

            rainProbabilityText.setText(rainIndexBuilder.toString().trim());
            StringBuilder windText = new StringBuilder();
            // The wind unit string is read again for each test. Its default is the km/h name, so a
            // missing preference takes the first branch. A stored value that matches none of the
            // four names reaches the last branch, which rounds the raw speed and labels it in
            // miles.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windText.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windText.append(String.valueOf(Math.round(WeatherUtils.convertToMs(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windText.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windText.append(String.valueOf(Math.round(WeatherUtils.convertToFts(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_fts));
            } else {
                windText.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
            }
            this.windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            rainProbabilityText.setText(windText.toString());

            // A fresh Dialog is created on each call. The no-title feature must be requested
            // before setContentView, because Android rejects feature requests after content is
            // added.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();

            // Attributes are copied from the shown window and then overridden, so the popup spans
            // the screen width, sizes its height to its content and sits centered. A null window
            // would throw into the outer catch after the dialog is already visible.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            // The listener is replaced on each call, so the close button dismisses the Dialog
            // created by this call and not one captured by an earlier call.
            closeDialogImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the detail sheet for the present readings. weatherEntity supplies only sunrise, sunset
     * and moon phase, taken from its first daily entry; every other value comes from currently.
     * Any exception inside the try is logged through DebugLog, and then no dialog is shown.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currently, int timezoneOffset) {
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);

            humidityText = detailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = detailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = detailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = detailView.findViewById(R.id.tvWillHome);
            sunriseText = detailView.findViewById(R.id.tvSunrise);
            dewPointText = detailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = detailView.findViewById(R.id.tvCloudCover);
            uvIndexText = detailView.findViewById(R.id.tv_uv_index);
            pressureText = detailView.findViewById(R.id.tvPressure);
            sunsetText = detailView.findViewById(R.id.tvSunset);
            moonPhaseText = detailView.findViewById(R.id.tv_moon_phases);
            weatherImage = detailView.findViewById(R.id.ivWeatherHome);
            moonPhaseImage = detailView.findViewById(R.id.iv_moon_phases);
            closeDetailImage = detailView.findViewById(R.id.iv_close_dialog);
        }

        try {
            // The root is detached from its previous Dialog's content for the same reason as in
            // showCurrentlyDialog; without this, a second call would fail in setContentView.
            if (detailView.getParent() != null) ((ViewGroup) detailView.getParent()).removeAllViews();

            int resId = WeatherUtils.getWeatherIcon(currently.getIcon());

            // The same case-sensitive "Humid" override as in the current-conditions popup; a null
            // summary throws and is logged.
            if (currently.getSummary().contains("Humid")) {
                resId = R.drawable.humidity;
            }

            // Cloud cover and humidity are fractions scaled to percent and rounded, so 0.456
            // becomes "46%", with no space before the sign.
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            weatherImage.setImageResource(resId);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");

            // Dew point and feels-like follow the same Fahrenheit rule as the main temperature,
            // but no unit letter is written for them.
            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // The pattern allows up to six fractional digits, drops trailing zeros and keeps at
            // least one integer digit: 0.25 prints "0.25", 2.0 prints "2" and 0.0000004 prints
            // "0".
            DecimalFormat df = new DecimalFormat("#0.######");
            // Precipitation defaults to mm, which converts the stored intensity. Any other stored
            // unit prints the stored value unchanged with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(df.format(WeatherUtils.convertToMm(currently.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm)));

            } else {
                precipitationText.setText(df.format(currently.getPrecipIntensity()) + " "
                        + context.getString(R.string.unit_in));
            }

            // Pressure is stored in mbar. The hPa and mbar branches print the same number and
            // differ only in the label, because the two units are equal in size. inHg is rounded
            // to hundredths, so a typical reading shows as 29.92.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(currently.getPressure()))) + " "
                        + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(currently.getPressure()) * 100) / 100.0) + " "
                        + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));

            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // The int cast truncates the number, while the label is chosen from the unrounded
            // value, so 6.8 shows "6" with the label picked for 6.8.
            int uvIndex = (int) currently.getUvIndex();
            String uvText = WeatherUtils.getUvIndexText(context, currently.getUvIndex());

            uvIndexText.setText(uvIndex + " (" + uvText + ")");

            // The rain text follows the same rules as in showCurrentlyDialog: a probability of
            // "0.3" gives the type text in parentheses followed by " 30%".
            StringBuilder rainIndexBuilder = new StringBuilder();
            rainIndexBuilder.append("(").append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType())).append(")");
            try {
                rainIndexBuilder.append(" ").append(Math.round(Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100f));
            } catch (NumberFormatException e) {
                rainIndexBuilder.append("0");
            }
            rainIndexBuilder.append("%");

            chanceOfRainText.setText(rainIndexBuilder.toString().trim());

            if (!is12HourFormat(context)) {
                // Sun times are epoch seconds, turned into milliseconds by the 1000L factor in
                // long arithmetic. The first daily entry is taken as today, so an empty list
                // throws and is logged without showing the dialog.
                sunriseText.setText(TimeFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(TimeFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatDateLocalized(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }

            // The moon phase is stored as text and parsed twice, once for the label and once for
            // the icon. A null or non-numeric value throws, the outer catch handles it, and no
            // dialog appears.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            // As in the other popups, the listener is set again on each call so the close button
            // dismisses this call's Dialog.
            closeDetailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast entry. dataDay takes precedence when both are given, and dataHour is used
     * only when dataDay is null. When both are null, only the cloudy icon is set and every text
     * keeps what an earlier call wrote. This method has no surrounding try, so any exception,
     * including a failed parse of moonPhase or a null summary, reaches the caller.
     */
    public void showItemDetailDialog(Context context, final DataDay dataDay, DataHour dataHour, int timezoneOffset, String timeZoneId, String moonPhase) {
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);

            itemSummaryText = itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = itemView.findViewById(R.id.tvTimeHour);
            itemDateText = itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = itemView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = itemView.findViewById(R.id.tvWidSpeed);
            itemApparentTemperatureText = itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = itemView.findViewById(R.id.tvPressure);
            itemWeatherImage = itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = itemView.findViewById(R.id.tvWindDrect);
            itemDayText = itemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = itemView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = itemView.findViewById(R.id.llTemperature);
            itemMinMaxTemperatureLayout = itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = itemView.findViewById(R.id.tv_moon_phases);
            itemCloseView = itemView.findViewById(R.id.iv_close_dialog);
        }

        // Each of the three branches assigns resId, and the image is set from it after the
        // branches.
        int resId;
        // At most five fractional digits with the default half-even rounding, so 0.123456 prints
        // "0.12346" and 1.0 prints "1".
        DecimalFormat df = new DecimalFormat("#0.#####");
        // Day layout: the day label is shown, the single-temperature row is hidden and the min/max
        // row is shown. The hour branch reverses these three visibilities.
        if (dataDay != null) {
            itemDayText.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxTemperatureLayout.setVisibility(View.VISIBLE);

            if (isFahrenheit(context)) {
                // In day mode the feels-like view shows the day's maximum apparent temperature,
                // converted like the other temperatures.
                itemApparentTemperatureText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }
            // Same unit choice as the detail sheet: mm by default with conversion, otherwise the
            // stored value with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format(WeatherUtils.convertToMm(dataDay.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm)));

            } else {
                itemPrecipitationText.setText(df.format(dataDay.getPrecipIntensity()) + " "
                        + context.getString(R.string.unit_in));
            }
            // Pressure units follow the same four-way choice as the detail sheet, with mbar as the
            // default and the fallback.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataDay.getPressure()))) + " "
                        + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(dataDay.getPressure()) * 100) / 100.0) + " "
                        + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // The wind unit choice matches showCurrentlyDialog: km/h by default, and unknown names
            // fall back to unconverted miles.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToKmh(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToMs(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToKnot(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToFts(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(dataDay.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            int uvIndex = (int) dataDay.getUvIndex();
            String uvText = WeatherUtils.getUvIndexText(context, dataDay.getUvIndex());

            itemUvIndexText.setText(uvIndex + " (" + uvText + ")");

            // On the day and hour paths, percentages carry a space before the sign, so 0.46 cloud
            // cover shows "46 %".
            itemCloudCoverText.setText(Math.round(dataDay.getCloudCover() * 100.0) + " %");
            // The date label is formatted in the timeZoneId zone. The moon text below comes from
            // dataDay itself.
            String date = TimeFormatter.formatDateInTimeZone(context, dataDay.getTime() * 1000L, timeZoneId);
            String summary = dataDay.getSummary();
            itemSummaryText.setText(WeatherUtils.getSummaryText(summary, context));
            // The day label is made visible above but emptied here, so it takes up its place with
            // no text.
            itemDayText.setText("");
            itemDateText.setText(date);
            // The time pattern here comes from WeatherUtils.getTimePattern, not from the 12-hour
            // flag used on the hour path.
            itemTimeText.setText(TimeFormatter.formatDateLocalized(context, dataDay.getTime() * 1000L, timezoneOffset, WeatherUtils.getTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100.0)) + " %");
            // The single-temperature view is hidden on the day path; the hour branch does not
            // change this view's visibility.
            itemTemperatureText.setVisibility(View.GONE);
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
            // A null or non-numeric moon phase on dataDay throws straight to the caller, because
            // this method has no try block.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(dataDay.getMoonPhase()), context));
            StringBuilder rainIndexBuilder = new StringBuilder();
            rainIndexBuilder.append("(").append(WeatherUtils.getPrecipTypeText(context, dataDay.getPrecipType())).append(")");
            try {
                rainIndexBuilder.append(" ").append(Math.round(Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability()) * 100f));
            } catch (NumberFormatException e) {
                rainIndexBuilder.append("0");
            }
            rainIndexBuilder.append("%");

            itemChanceOfRainText.setText(rainIndexBuilder.toString().trim());
            // Ozone is concatenated as the model returns it, followed by the Dobson unit label.
            itemOzoneText.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));
            int iconResId = WeatherUtils.getWeatherIcon(dataDay.getIcon());

            // The same case-sensitive "Humid" override as in the other popups; here a null summary
            // throws to the caller.
            if (dataDay.getSummary().contains("Humid")) {
                iconResId = R.drawable.humidity;
            }
            resId = iconResId;

        } else if (dataHour != null) {
            // Hour layout: the day label and the min/max row are hidden, and the
            // single-temperature row is shown.
            itemDayText.setVisibility(View.GONE);
            itemTemperatureLayout.setVisibility(View.VISIBLE);
            itemMinMaxTemperatureLayout.setVisibility(View.GONE);

            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                // The unit letter is written only on the hour path. The day path leaves whatever
                // an earlier hour call set.
                itemTemperatureUnitText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataHour.getPressure()))) + " "
                        + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(dataHour.getPressure()) * 100) / 100.0) + " "
                        + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " "
                        + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " "
                        + context.getString(R.string.unit_mbar));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format(WeatherUtils.convertToMm(dataHour.getPrecipIntensity()))
                        + " " + context.getString(R.string.unit_mm)));

            } else {
                itemPrecipitationText.setText(df.format(dataHour.getPrecipIntensity()) + " "
                        + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToKmh(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToMs(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToKnot(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToFts(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(dataHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            int uvIndex = (int) dataHour.getUvIndex();
            String uvText = WeatherUtils.getUvIndexText(context, dataHour.getUvIndex());

            itemUvIndexText.setText(uvIndex + " (" + uvText + ")");

            // The hour time uses the 12-hour flag: "HH:mm" gives 14:05 and "hh:mm a" gives 02:05
            // PM.
            if (!is12HourFormat(context)) {
                itemTimeText.setText(TimeFormatter.formatDateLocalized(context, dataHour.getTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                itemTimeText.setText(TimeFormatter.formatDateLocalized(context, dataHour.getTime() * 1000L, timezoneOffset, "hh:mm a"));
            }

            itemSummaryText.setText(WeatherUtils.getSummaryText(dataHour.getSummary(), context));
            // The hour date is formatted with timezoneOffset through formatDateWithPreference,
            // while the day path formats its date in the timeZoneId zone.
            itemDateText.setText(TimeFormatter.formatDateWithPreference(context, dataHour.getTime() * 1000L, timezoneOffset));
            itemCloudCoverText.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100.0)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100.0)) + " %");
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
            // For hours, the moon phase is parsed from the moonPhase argument, not from
            // dataHour. It must be numeric text, or parseDouble throws to the caller.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseText(Double.parseDouble(moonPhase), context));
            StringBuilder rainIndexBuilder = new StringBuilder();
            rainIndexBuilder.append("(").append(WeatherUtils.getPrecipTypeText(context, dataHour.getPrecipType())).append(")");
            try {
                rainIndexBuilder.append(" ").append(Math.round(Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability()) * 100f));
            } catch (NumberFormatException e) {
                rainIndexBuilder.append("0");
            }
            rainIndexBuilder.append("%");

            itemChanceOfRainText.setText(rainIndexBuilder.toString().trim());
            // The hour ozone value is shown as the model returns it, with the same Dobson label as
            // the day path.
            itemOzoneText.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));
            int iconResId = WeatherUtils.getWeatherIcon(dataHour.getIcon());

            if (dataHour.getSummary().contains("Humid")) {
                iconResId = R.drawable.humidity;
            }
            resId = iconResId;
        } else {
            // With neither model given, the generic cloudy icon is used, and the rest of the
            // layout keeps its earlier contents.
            resId = R.drawable.ic_cloudy_max;
        }

        itemWeatherImage.setImageResource(resId);
        // The root is detached after filling and before setContentView, so a view still held by
        // the previous Dialog does not make the attach throw.
        if (itemView.getParent() != null) ((ViewGroup) itemView.getParent()).removeAllViews();

        // These steps run outside any try, so a failure while showing or sizing the Dialog reaches
        // the caller instead of being logged.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

        // The lambda is replaced on each call, so the close view always dismisses the Dialog
        // created by this call.
        itemCloseView.setOnClickListener(view -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * Check temperature unit
     */
    public boolean isFahrenheit(Context context) {
        // Boolean.parseBoolean is true only for "true" in any letter case. A missing or other
        // value gives false, so Celsius is the default in all three popups.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public boolean is12HourFormat(Context context) {
        // The same parsing applies to the 12-hour flag. Any value but "true" selects the 24-hour
        // "HH:mm" patterns used by the show methods.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
