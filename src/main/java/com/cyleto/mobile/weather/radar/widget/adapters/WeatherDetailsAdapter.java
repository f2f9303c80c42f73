/*
 * Binds hourly or daily forecast entries to list rows, choosing the list by the forecastType fixed
 * at construction. getView inflates a row once, caches its views in a ViewHolder stored as the
 * row's tag, then fills every label from a DataHour or DataDay. Temperatures are converted
 * according to useFahrenheit, and precipitation and pressure according to the PRECIPITATION_UNIT
 * and PRESSURE_UNIT preferences. After each bind, scheduleDetailCheck hides the detail section and
 * posts a check that shows it once any label has text. Tapping the detail text opens a
 * WeatherDialogs dialog for that row with the same offset, zone and moon phase.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.fragments.WeatherDialogs;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.Pressure;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.widgets.provider.BaseWidgetProvider;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves one list at a time: forecastType decides whether the count, items and row content come
 * from hourlyItems or dailyItems.
 */
public class WeatherDetailsAdapter extends BaseAdapter {
    /**
     * Compared with AdConstants.DAILY and AdConstants.HOURLY and must be non-null. Any other value
     * makes getCount use the hourly list while getView fills neither branch.
     */
    private String forecastType;
    private Context context;
    /**
     * Holds Object, but getView and openDetails cast each entry to DataHour, so this list must
     * contain only DataHour instances; dailyItems likewise only DataDay.
     */
    private ArrayList<Object> hourlyItems;
    private ArrayList<Object> dailyItems;
    private WeatherDialogs weatherDialogs;
    private boolean useFahrenheit;
    private boolean use12HourClock;
    /**
     * Passed to TimeFormatter for the hourly time and date and for the daily weekday name, and
     * forwarded to the details dialog.
     */
    private int timeOffset = 0;
    /**
     * Used only for the daily date line and the details dialog; the daily weekday uses timeOffset
     * instead.
     */
    private String timeZone = "";
    /**
     * Parsed with Double.parseDouble for every hourly row, so all hourly rows show the same phase;
     * daily rows use each DataDay's own value.
     */
    private String moonPhase = "0";


    /**
     * Constructor to initialize the WeatherDetailsAdapter with necessary data and configurations.
     *
     * @param context           The context in which the adapter is used.
     * @param hourlyItems       The list of hourly weather forecast items.
     * @param dailyItems        The list of daily weather forecast items.
     * @param timeZone          The time zone id the dates are shown in.
     * @param timeOffset        Offset to adjust the time zone.
     * @param forecastType      The type of forecast (hourly or daily).
     * @param useFahrenheit     Boolean indicating if Fahrenheit should be used, otherwise Celsius.
     * @param use12HourClock    Boolean indicating if a 12-hour clock should be used, otherwise 24-hour.
     */
    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyItems,
                                 ArrayList<Object> dailyItems, String timeZone,
                                 int timeOffset, String forecastType,
                                 boolean useFahrenheit, boolean use12HourClock) {
        // The lists are kept as given with no copy, so later changes to them show up the next time
        // the list view rebinds its rows.
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeOffset = timeOffset;
        this.timeZone = timeZone;
        this.forecastType = forecastType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Sets the moon phase shown for hourly items and passed to the details dialog.
     *
     * @param moonPhase The moon phase value to be set.
     */
    public void setMoonPhase(String moonPhase) {
        // Rows that are already bound keep their old phase text until they are bound again.
        this.moonPhase = moonPhase;
    }

    /**
     * Returns the number of items to be displayed in the list.
     *
     * @return The number of items (either hourly or daily).
     */
    @Override
    public int getCount() {
        // The size must agree with getItem and getView, which read from the same list for the same
        // forecastType.
        if (forecastType.equals(AdConstants.DAILY)) {
            return dailyItems.size();
        } else {
            return hourlyItems.size();
        }
    }

    /**
     * Retrieves the item at a given position in the list.
     *
     * @param position The position of the item.
     * @return The item at the specified position.
     */
    @Override
    public Object getItem(int position) {
        if (forecastType.equals(AdConstants.DAILY)) {
            return dailyItems.get(position);
        } else {
            return hourlyItems.get(position);
        }
    }

    /**
     * Returns the ID of the item at the specified position.
     *
     * @param position The position of the item.
     * @return The item's position as its ID.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // forecast entry.
        return position;
    }

    /**
     * Returns the type of view for the item at the given position.
     *
     * @param position The position of the item.
     * @return The view type for the item, currently always 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Because 0 is returned for every position, every row goes through the inflating branch of
        // getView.
        return 0;
    }

    /**
     * Returns the total number of view types that can be used for items.
     *
     * @return The number of view types (currently always 2).
     */
    @Override
    public int getViewTypeCount() {
        // Two types are declared, but getView reaches its type-1 branch only if getItemViewType
        // returns 1.
        return 2;
    }

    /**
     * Returns the view for a list item at the given position.
     *
     * @param position The position of the item within the list.
     * @param view     The view that can be reused, if needed.
     * @param parent   The parent view group.
     * @return The view for the specified position.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView (int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // The type-1 branch only reuses or creates a holder and clears the row background; it
        // fills no labels.
        if (getItemViewType(position) == 1) {
            if (view == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.itemBackground.setBackgroundDrawable(null);
        } else {
            if (view == null) {
                holder = new ViewHolder();
                // Inflation runs only when there is no recycled view; the parent is passed so
                // layout params apply, and attachToRoot is false because the list view adds the
                // row itself.
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeHourLabel = view.findViewById(R.id.tvTimeHour);
                holder.dateLabel = view.findViewById(R.id.tvDateHourly);
                holder.humidityLabel = view.findViewById(R.id.tvHumidity);
                holder.chanceOfRainLabel = view.findViewById(R.id.tv_chance_of_rain);
                holder.precipitationLabel = view.findViewById(R.id.tvPrecipitation);
                holder.windSpeedLabel = view.findViewById(R.id.tvWidSpeed);
                holder.windChillLabel = view.findViewById(R.id.tvWillChill);
                holder.dewPointLabel = view.findViewById(R.id.tvDewPoint);
                holder.cloudCoverLabel = view.findViewById(R.id.tvCloudCover);
                holder.ozoneLabel = view.findViewById(R.id.tv_ozone);
                holder.pressureLabel = view.findViewById(R.id.tvPressure);
                holder.weatherIcon = view.findViewById(R.id.ivWeather);
                holder.temperatureLabel = view.findViewById(R.id.tvTemperature);
                holder.minTemperatureLabel = view.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureLabel = view.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionLabel = view.findViewById(R.id.tvWindDrect);
                holder.dayLabel = view.findViewById(R.id.tvDay);
                holder.summaryLabel = view.findViewById(R.id.tv_summary_item);
                holder.temperatureTypeLabel = view.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = view.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = view.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexLabel = view.findViewById(R.id.tv_uv_index);
                holder.moonPhaseLabel = view.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = view.findViewById(R.id.img_background);
                holder.blurImage = view.findViewById(R.id.img_blur);
                holder.detailLayout = view.findViewById(R.id.ll_detail_weather_item);
                holder.detailTextView = view.findViewById(R.id.tv_detail_weather_item);
                // The tag lets a recycled row skip inflating and looking up its views, as in the
                // branch below.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Visibility is reset on every bind because a recycled row may carry state left by the
            // row it showed before.
            holder.blurImage.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);

            holder.dateLabel.setVisibility(View.VISIBLE);
            // Prints at most three decimals and at least one integer digit, so 0.12345 shows as
            // "0.123" and 2.0 shows as "2".
            DecimalFormat decimalFormat = new DecimalFormat("#0.###");

            // Reassigned on every bind so that a recycled row opens the dialog for the position it
            // now shows, not the one it was inflated for.
            holder.detailTextView.setOnClickListener(v -> openDetails(position,v));

            // This default icon remains only when neither forecast branch below runs.
            int iconResource = R.drawable.ic_cloudy_max;
            // Each builder starts with its label and a space; values are appended in the branches
            // and the result is trimmed, so an empty value leaves no trailing space.
            StringBuilder windDirection = new StringBuilder();
            windDirection.append(context.getString(R.string.details_weather_wind_direct)).append(" ");
            StringBuilder chanceofRain = new StringBuilder();
            chanceofRain.append(context.getString(R.string.lbl_rain_probability)).append(" ");
            StringBuilder moonPhases = new StringBuilder();
            moonPhases.append(context.getString(R.string.lbl_moon_phases)).append(" ");

            // The summary text is only shown for English and Vietnamese locales
            if (LocaleContextHelper.getLocale(context.getResources()).getLanguage().startsWith("en") ||
                    LocaleContextHelper.getLocale(context.getResources()).getLanguage().startsWith("vi")) {
                holder.summaryLabel.setVisibility(View.VISIBLE);
            } else {
                holder.summaryLabel.setVisibility(View.GONE);
            }

            if (forecastType.equals(AdConstants.HOURLY)) {
                // Throws ClassCastException if the hourly list holds anything other than DataHour.
                DataHour dataHour = (DataHour) hourlyItems.get(position);
                holder.dayLabel.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);
                // Builds text of the form "label (type) 35%"; on a parse failure the catch appends
                // "0" with no space before it.
                chanceofRain.append("(").append(WeatherUtils.getPrecipTypeText(context,
                        dataHour.getPrecipType())).append(")");
                try {
                    // A missing probability counts as "0". A fraction such as "0.35" becomes 35,
                    // rounded to a whole percent, so "0.999" shows as 100.
                    String precipProbability = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
                    chanceofRain.append(" ").append(Math.round(Float.parseFloat(precipProbability) * 100.0F));
                } catch (NumberFormatException e) {
                    chanceofRain.append("0");
                }
                chanceofRain.append("%");
                holder.summaryLabel.setText(WeatherUtils.getSummaryText(dataHour.getSummary(), context));
                // Source temperatures are shown as-is when useFahrenheit is set and otherwise
                // passed through WeatherUtils.fahrenheitToCelsius; both are rounded, so 71.6
                // becomes "72".
                if (useFahrenheit) {
                    holder.dewPointLabel.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                    holder.temperatureLabel.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                    holder.temperatureTypeLabel.setText("F");
                    holder.windChillLabel.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                } else {
                    holder.dewPointLabel.
                            setText(String.valueOf(Math.round(WeatherUtils.
                                    fahrenheitToCelsius(dataHour.getDewPoint()))));
                    holder.temperatureLabel.
                            setText(String.valueOf(Math.round(WeatherUtils.
                                    fahrenheitToCelsius(dataHour.getTemperature()))));
                    holder.temperatureTypeLabel.setText("C");
                    holder.windChillLabel.
                            setText(String.valueOf(Math.round(WeatherUtils.
                                    fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                }
                // The preference is read on every bind and defaults to mm. For mm the intensity
                // goes through convertToMm; any other setting prints the raw value with the inch
                // unit.
                String precipitationUnit = SharedPreference.getString(context,
                        "PRECIPITATION_UNIT", Precipitation.mm.toString());
                if (precipitationUnit.equals(Precipitation.mm.toString())) {
                    holder.precipitationLabel.
                            setText(String.valueOf(decimalFormat.
                                    format(WeatherUtils.
                                            convertToMm(dataHour.getPrecipIntensity())) + " "
                                    + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitationLabel.setText(decimalFormat.
                            format(dataHour.getPrecipIntensity()) + " "
                            + context.getString(R.string.unit_in));
                }

                String windSpeedText = context.getString(R.string.details_weather_wind_speed);
                // BaseWidgetProvider.formatWindSpeed supplies the speed text with its unit; the
                // label is prefixed with the localized wind speed caption.
                String windStr = BaseWidgetProvider.formatWindSpeed(context, dataHour.getWindSpeed());
                holder.windSpeedLabel.
                        setText(windSpeedText + " " + windStr);
                // mmHg is matched against the stored value and inHg and hPa against a fresh read
                // of the same key. Any unmatched value, including the mbar default, falls to the
                // last branch. hPa and mbar both print the raw pressure rounded to a whole number.
                String pressureUnit = SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString());
                if (pressureUnit.equals(Pressure.mmHg.toString())) {
                    holder.pressureLabel.
                            setText(String.valueOf(Math.round(WeatherUtils.
                                    convertToMmHg(dataHour.getPressure()))) + " "
                                    + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.inHg.toString())) {
                    // Keeps two decimals by scaling, rounding and dividing: 29.9213 becomes 2992,
                    // then 29.92.
                    holder.pressureLabel.setText(String.valueOf
                            (Math.round(WeatherUtils.convertToInHg(dataHour.getPressure()) * 100) / 100.0) + " "
                            + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.hPa.toString())) {
                    holder.pressureLabel.setText(String.valueOf
                            (Math.round(dataHour.getPressure())) + " "
                            + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureLabel.setText(String.valueOf
                            (Math.round(dataHour.getPressure())) + " "
                            + context.getString(R.string.unit_mbar));
                }

                // The cast truncates, so a 5.8 index shows as "5" while getUvIndexText still
                // receives the full 5.8.
                int uvIndex = (int) dataHour.
                        getUvIndex();
                String currentUV = WeatherUtils.getUvIndexText(context,
                        dataHour.getUvIndex());
                holder.uvIndexLabel.
                        setText(uvIndex + " (" + currentUV + ")");
                // The 12-hour pattern adds the AM/PM marker, so 15:30 shows as "03:30 PM" in an
                // English locale. The seconds timestamp is multiplied by 1000L to get
                // milliseconds, and the long literal keeps the product in long arithmetic.
                if (!use12HourClock) {
                    holder.timeHourLabel.setText(TimeFormatter.formatDateLocalized
                            (context, dataHour.getTime() * 1000L, timeOffset,
                                    "HH:mm"));
                } else {
                    holder.timeHourLabel.setText(TimeFormatter.formatDateLocalized
                            (context, dataHour.getTime() * 1000L, timeOffset,
                                    "hh:mm a"));
                }
                holder.dateLabel.
                        setText(TimeFormatter.formatDateWithPreference(context,
                                dataHour.getTime() * 1000L, timeOffset));
                // Cloud cover and humidity are fractions scaled to whole percents, so 0.456 shows
                // as "46 %".
                holder.cloudCoverLabel.
                        setText(Math.round(dataHour.getCloudCover() * 100.0)
                                + " %");
                holder.humidityLabel.
                        setText(Math.round(dataHour.getHumidity() * 100.0)
                                + " %");
                // Ozone is printed exactly as the model returns it, followed by the Dobson unit.
                holder.ozoneLabel.
                        setText(dataHour.getOzone()
                                + " " + context.getString(R.string.unit_dobson));
                // WeatherUtils.getWeatherIcon chooses the icon from both the summary and the icon
                // code, replacing the default set above.
                iconResource = WeatherUtils.
                        getWeatherIcon(dataHour.getSummary(), dataHour.getIcon(), true);
                windDirection.append(WeatherUtils.
                        getWindDirection(dataHour.getWindBearing(), context));
                // Uses the adapter-wide moonPhase, so this line throws NumberFormatException if
                // setMoonPhase was given a non-numeric string.
                moonPhases.append(WeatherUtils.getMoonPhaseText(Double.parseDouble(moonPhase), context));
            }
            // A separate if, not an else-if; because forecastType does not change after
            // construction, at most one of the two branches fills a given row.
            if (forecastType.equals(AdConstants.DAILY)) {
                // Throws ClassCastException if the daily list holds anything other than DataDay.
                DataDay dataDay = (DataDay) dailyItems.get(position);
                holder.dayLabel.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                chanceofRain.append("(").append(
                        WeatherUtils.getPrecipTypeText(context, dataDay.getPrecipType())).append(")");
                try {
                    // A missing probability counts as "0" and a fraction is turned into a whole
                    // percent, the same as the hourly branch.
                    String precipProbability = dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability();
                    chanceofRain.append(" ").append(Math.round(Float.parseFloat(precipProbability) * 100.0F));
                } catch (NumberFormatException e) {
                    chanceofRain.append("0");
                }
                chanceofRain.append("%");
                holder.summaryLabel.setText(WeatherUtils.getSummaryText(dataDay.getSummary(), context));
                if (useFahrenheit) {
                    // The wind chill label shows the day's maximum apparent temperature, converted
                    // the same way as the other temperatures.
                    holder.windChillLabel.
                            setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                    holder.dewPointLabel.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                    holder.maxTemperatureLabel.
                            setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    holder.minTemperatureLabel.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                } else {
                    holder.windChillLabel.
                            setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                    holder.dewPointLabel.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                    holder.maxTemperatureLabel.
                            setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                    holder.minTemperatureLabel.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                }
                // Same unit choice as the hourly branch: mm is converted, anything else prints the
                // raw intensity with the inch unit.
                String precipitationUnit = SharedPreference.getString(context,
                        "PRECIPITATION_UNIT", Precipitation.mm.toString());
                if (precipitationUnit.equals(Precipitation.mm.toString())) {
                    holder.precipitationLabel.
                            setText(String.valueOf(decimalFormat.
                                    format(WeatherUtils.convertToMm(dataDay.getPrecipIntensity())) + " "
                                    + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitationLabel.setText(decimalFormat.
                            format(dataDay.getPrecipIntensity()) + " "
                            + context.getString(R.string.unit_in));
                }
                String windSpeedText = context.getString(R.string.details_weather_wind_speed);
                String windStr = BaseWidgetProvider.formatWindSpeed(context, dataDay.getWindSpeed());
                holder.windSpeedLabel.
                        setText(windSpeedText + " " + windStr);
                // Same pressure cascade as the hourly branch, applied to the day's pressure.
                String pressureUnit = SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString());
                if (pressureUnit.equals(Pressure.mmHg.toString())) {
                    holder.pressureLabel.
                            setText(String.valueOf(Math.round(WeatherUtils.
                                    convertToMmHg(dataDay.getPressure()))) + " "
                                    + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.inHg.toString())) {
                    holder.pressureLabel.setText(String.valueOf
                            (Math.round(WeatherUtils.convertToInHg(dataDay.getPressure()) * 100) / 100.0)
                            + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString())
                        .equals(Pressure.hPa.toString())) {
                    holder.pressureLabel.setText(String.valueOf
                            (Math.round(dataDay.getPressure())) + " "
                            + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureLabel.setText(String.valueOf
                            (Math.round(dataDay.getPressure())) + " "
                            + context.getString(R.string.unit_mbar));
                }

                // Truncated for the number shown, while the description text is built from the
                // unrounded value.
                int uvIndex = (int) dataDay.getUvIndex();
                String currentUV = WeatherUtils
                        .getUvIndexText(context, dataDay.getUvIndex());
                holder.uvIndexLabel.setText(uvIndex + " (" + currentUV + ")");
                holder.cloudCoverLabel.setText(Math.round(dataDay.getCloudCover() * 100.0) + " %");

                // The date line is formatted in the named timeZone, while the weekday below uses
                // the numeric timeOffset.
                String datum = TimeFormatter.
                        formatDateInTimeZone(context, dataDay.getTime() * 1000L, timeZone);
                // Cleared on each bind because the day label is made visible for daily rows but is
                // given no text of its own.
                holder.dayLabel.setText("");
                holder.dateLabel.setText(datum);
                holder.timeHourLabel.setText(TimeFormatter.formatDateLocalized
                        (context, dataDay.getTime() * 1000L, timeOffset, "EEE"));
                holder.humidityLabel.
                        setText(Math.round(dataDay.getHumidity() * 100.0) + " %");
                // Hidden in addition to its layout, which is already GONE, since daily rows show
                // only the min/max pair.
                holder.temperatureLabel.setVisibility(View.GONE);
                holder.ozoneLabel.
                        setText(dataDay.getOzone()
                                + " " + context.getString(R.string.unit_dobson));
                iconResource = WeatherUtils.
                        getWeatherIcon(dataDay.getSummary(), dataDay.getIcon(), true);
                windDirection.append(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
                // Each day supplies its own phase string, which must parse as a double or this
                // line throws NumberFormatException.
                moonPhases.append(WeatherUtils.getMoonPhaseText(Double.parseDouble(dataDay.getMoonPhase()), context));
            }

            // The icon and the three composed texts are applied after the branches so that both
            // forecast types share one path.
            holder.weatherIcon.setImageResource(iconResource);
            holder.windDirectionLabel.setText(windDirection.toString().trim());
            holder.chanceOfRainLabel.setText(chanceofRain.toString().trim());
            holder.moonPhaseLabel.setText(moonPhases.toString().trim());
        }
        // Runs for both view-type branches; it returns early if the holder is null.
        scheduleDetailCheck(holder);
        return view;
    }

    /**
     * Opens the details dialog for the weather item at the specified position.
     *
     * @param position The position of the weather item in the list.
     * @param view     The view that triggered the action.
     */
    private void openDetails(int position, final View view) {
        // Created on the first tap and reused for later taps on any row of this adapter.
        if(weatherDialogs == null) {
            weatherDialogs = new WeatherDialogs();
        }
        DataDay dataDay = null;
        DataHour dataHour = null;
        // Only the entry matching forecastType is set; the other is passed as null, so
        // showItemDetailDialog must accept one null argument.
        if(forecastType.equals(AdConstants.HOURLY)){
            dataHour = (DataHour)hourlyItems.get(position);
        }else if(forecastType.equals(AdConstants.DAILY)){
            dataDay = (DataDay)dailyItems.get(position);
        }
        // Passes the adapter-wide moonPhase even for daily items, alongside the same timeOffset
        // and timeZone used by the rows.
        weatherDialogs.showItemDetailDialog(context, dataDay, dataHour, timeOffset, timeZone, moonPhase);
    }

    /**
     * Holds the view references for each weather item in the list.
     */
    public class ViewHolder {
        TextView timeHourLabel;
        TextView dateLabel;
        TextView humidityLabel;
        TextView chanceOfRainLabel;
        TextView precipitationLabel;
        TextView windSpeedLabel;
        TextView windChillLabel;
        TextView dewPointLabel;
        TextView cloudCoverLabel;
        TextView ozoneLabel;
        TextView pressureLabel;
        ImageView weatherIcon;
        TextView temperatureLabel;
        TextView minTemperatureLabel ;
        TextView maxTemperatureLabel ;
        TextView windDirectionLabel;
        TextView dayLabel;
        TextView summaryLabel;
        TextView temperatureTypeLabel;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView uvIndexLabel;
        TextView moonPhaseLabel;
        ViewGroup itemBackground;
        ImageView backgroundImage;
        View blurImage;
        View detailLayout;
        View detailTextView;
    }

    /**
     * Hides the detail section and schedules a check to determine whether it should be shown for the specified item.
     *
     * @param holder The ViewHolder containing the references to the item views.
     */
    public void scheduleDetailCheck(final ViewHolder holder)  {
        // The section is hidden first so that a recycled row never keeps showing details from the
        // item it displayed before.
        if (holder != null) {
            holder.detailLayout.setVisibility(View.GONE);
        } else {
            return;
        }
        // Posting defers the check to the message queue of the thread that called getView, so it
        // runs after the labels set during this bind are in place.
        Handler handler = new Handler();
        handler.post(() -> showDetailIfFilled(holder));
    }

    /**
     * Checks whether the detail section should be displayed based on the availability of certain weather information.
     *
     * @param holder The ViewHolder containing the references to the item views.
     */
    private static void showDetailIfFilled(ViewHolder holder) {
        // The detail section is shown if at least one listed label has text according to
        // WeatherUtils.hasText; if none do, it stays hidden from the earlier call.
        if (WeatherUtils.hasText(holder.humidityLabel)
                || WeatherUtils.hasText(holder.chanceOfRainLabel)
                || WeatherUtils.hasText(holder.precipitationLabel)
                || WeatherUtils.hasText(holder.windSpeedLabel)
                || WeatherUtils.hasText(holder.windChillLabel)
                || WeatherUtils.hasText(holder.dewPointLabel)
                || WeatherUtils.hasText(holder.cloudCoverLabel)
                || WeatherUtils.hasText(holder.pressureLabel)
                || WeatherUtils.hasText(holder.ozoneLabel)
                || WeatherUtils.hasText(holder.summaryLabel)
                || WeatherUtils.hasText(holder.uvIndexLabel)
                || WeatherUtils.hasText(holder.moonPhaseLabel)
                || WeatherUtils.hasText(holder.windDirectionLabel)) {
            holder.detailLayout.setVisibility(View.VISIBLE);
        }
    }
}
