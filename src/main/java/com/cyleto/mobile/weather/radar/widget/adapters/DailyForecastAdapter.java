/*
 * Binds a list of DataDay entries into RecyclerView rows built from the item_day layout, one row
 * per day. Each row shows a short weekday name formatted in the stored time zone, a weather icon
 * chosen by WeatherUtils, and the day's minimum and maximum temperatures in either unit with zero
 * padding for single digits. When a ForecastClickListener is given, the weekday text is
 * underlined, and tapping it reports the row position to that listener through onDayClicked.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastChangeListener;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DayViewHolder> {

    protected Context context;
    /**
     * Held by reference from the constructor, so later changes the caller makes to this list are
     * what getItemCount and onBindViewHolder see.
     */
    private ArrayList<DataDay> days;

    private String timeZone;
    private boolean useFahrenheit;
    private ForecastChangeListener mapListener;
    private ForecastClickListener clickListener;

    /**
     * Looks up the row's views once after inflation, so each bind only sets values on them.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText, maxTempText, minTempText;
        public ImageView iconView;
        public RelativeLayout dayLayout;


        public DayViewHolder(View view) {
            super(view);

            dayText = view.findViewById(R.id.tvDayItem);
            minTempText = view.findViewById(R.id.tvMinTemperature);
            maxTempText = view.findViewById(R.id.tvMaxTemperature);
            iconView = view.findViewById(R.id.ivIconDay);
            dayLayout = view.findViewById(R.id.rl_day);
        }

    }

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean useFahrenheit, ForecastChangeListener mapListener, ForecastClickListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useFahrenheit = useFahrenheit;
        this.mapListener = mapListener;
        this.clickListener = clickListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // parameters while leaving RecyclerView to attach it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_day, viewGroup, false);
        return new DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DayViewHolder dayViewHolder, final int position) {
        // Get day
        DataDay day = days.get(position);

        // Setup day view
        String dayString = WeatherUtils.formatDate(day.getTime() * 1000L, timeZone, "EEE");
        // The day's time is multiplied by 1000 as a long before formatting with pattern EEE, which
        // gives a short weekday such as Mon. The text is wrapped in u tags only when a click
        // listener exists, so underlined days are the tappable ones. API 24 and later take the
        // flags argument of Html.fromHtml, and older releases use the one-argument form.
        if (clickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayViewHolder.dayText.setText(Html.fromHtml("<u>" + dayString + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dayViewHolder.dayText.setText(Html.fromHtml("<u>" + dayString + "</u>"));
            }
        } else {
            dayViewHolder.dayText.setText(dayString);
        }

        int icon = WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon(), true);
        dayViewHolder.iconView.setImageResource(icon);

        // Rounded values are computed here only to decide padding, and the text rounds the same
        // input again with the same result. Celsius figures come from
        // WeatherUtils.fahrenheitToCelsius, so the stored temperatures are treated as Fahrenheit.
        long maxFahrenheit = Math.round(day.getTemperatureMax());
        long minFahrenheit = Math.round(day.getTemperatureMin());
        long maxCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minCelsius = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));

        // Single-digit non-negative temperatures get a leading zero
        if (useFahrenheit) {
            // The check uses the rounded value, so a minimum of 7.4 rounds to 7 and shows 07, 9.6
            // rounds to 10 and shows 10, and -3.2 shows -3 with no padding.
            if (minFahrenheit < 10 && minFahrenheit >= 0)
                dayViewHolder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            else
                dayViewHolder.minTempText.setText("" + Math.round(day.getTemperatureMin()));

            if (maxFahrenheit < 10 && maxFahrenheit >= 0)
                dayViewHolder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            else
                dayViewHolder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));

        } else {
            if (maxCelsius < 10 && maxCelsius >= 0)
                dayViewHolder.maxTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            else
                dayViewHolder.maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));

            if (minCelsius < 10 && minCelsius >= 0)
                dayViewHolder.minTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            else
                dayViewHolder.minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));

        }

        // A tap on the weekday text forwards the position this row was bound with.
        if (clickListener != null) {
            dayViewHolder.dayText.setOnClickListener(v -> {
                onDayClicked(position, v);
            });
        }
    }

    /**
     * Calls the listener with false as the third argument on every tap.
     */
    private void onDayClicked(int position, View v) {
        if (clickListener != null) {
            clickListener.onViewItemSelected(v, position, false);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return days.size();
    }

}
