/*
 * Binds DataHour entries into RecyclerView rows built from the item_hour_view layout, one row per
 * hour. Each row shows a weather icon, a rounded temperature in the chosen unit, a time formatted
 * with the stored offset in 12-hour or 24-hour style, and a precipitation percentage beside an
 * icon picked from the precipitation type.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.format.TimeFormatter;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.DayClickListener;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastChangeListener;

import java.util.ArrayList;

public class HourViewAdapter extends RecyclerView.Adapter<HourViewAdapter.HourViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;

    /**
     * Passed to TimeFormatter.formatDate with every hour's time; the constructor always replaces
     * the default of 0.
     */
    private int timeOffset = 0;
    private boolean useFahrenheit;
    private boolean use12Hour;
    private ForecastChangeListener clickListener;
    private DayClickListener listener;

    /**
     * Looks up the row's views once after inflation, so each bind only sets values on them.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText, tempText, rainText;
        public ImageView iconView, rainIcon;
        private LinearLayout hourLayout;

        public HourViewHolder(View view) {
            super(view);

            timeText = view.findViewById(R.id.tvHourItem);
            tempText = view.findViewById(R.id.tvTemperature);
            iconView = view.findViewById(R.id.iv_hourly_summary);
            rainText = view.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = view.findViewById(R.id.iv_hourly_rain_probability);
            hourLayout = view.findViewById(R.id.ll_hour);
        }

    }

    public HourViewAdapter(Context context
            , ArrayList<DataHour> hours
            , int timeOffset
            , boolean useFahrenheit
            , boolean use12Hour
            , ForecastChangeListener forecastChangeListener
            , DayClickListener listener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        clickListener = forecastChangeListener;
        this.listener = listener;
    }

    @Override
    public HourViewAdapter.HourViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // parameters while leaving RecyclerView to attach it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hour_view, viewGroup, false);
        return new HourViewAdapter.HourViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HourViewAdapter.HourViewHolder hourViewHolder, final int position) {
        // Get hour
        DataHour hour = hours.get(position);

        int icon = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
        hourViewHolder.iconView.setImageResource(icon);
        // If useFahrenheit is set, the temperature is shown unchanged. Otherwise it is shown after
        // fahrenheitToCelsius. Either way it is rounded and has no padding.
        if (useFahrenheit)
            hourViewHolder.tempText.setText(String.valueOf(Math.round(hour.getTemperature())));
        else
            hourViewHolder.tempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));

        // Pattern hh:mm a gives a padded 12-hour time with a marker, such as 03:00 PM, while HH:mm
        // gives 15:00. Either way the hour's time is multiplied by 1000 as a long before it is
        // formatted.
        if (use12Hour) {
            hourViewHolder.timeText.setText(TimeFormatter.formatDate(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        } else {
            hourViewHolder.timeText.setText(TimeFormatter.formatDate(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        }

        // A null probability is replaced by "0" before parsing, because Float.parseFloat throws on
        // null. A string that is not a number, such as "n/a", lands in the catch and shows 0%.
        StringBuilder rainIntensity = new StringBuilder();
        try {
            float rainIntensityFloat = ((Float.parseFloat(hour.getPrecipProbability() == null ?
                    "0" : hour.getPrecipProbability())) * 100f);
            // The value is rounded, so "0.289" gives 28.9 and shows "29%".
            rainIntensity.append(Math.round(rainIntensityFloat));

        } catch (NumberFormatException e) {
            rainIntensity.append("0");
        }

        // The percent sign is added after either branch, and the precipitation icon depends only
        // on the type, not on the probability.
        rainIntensity.append("%");
        hourViewHolder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        hourViewHolder.rainText.setText(rainIntensity.toString());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in, which must be non-null.
        return hours.size();
    }

}
