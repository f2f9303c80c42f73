/*
 * RecyclerView adapter that shows one row per forecast day. Each row has the weekday name, a
 * summary icon, the rain chance as a rounded percent, and a precipitation-type icon. Tapping the
 * weekday text reports the row position to an optional ForecastClickListener.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastClickListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {

    private Context context;

    private ArrayList<DataDay> days;

    /**
     * Passed to WeatherUtils.formatDate for every row, so all weekday names are formatted in this
     * zone.
     */
    private String timeZoneId;

    private ForecastClickListener listener;

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayOfWeekText;
        public ImageView summaryIcon;
        public TextView rainProbabilityText;
        public ImageView rainIcon;

        public DailyViewHolder(View itemView) {
            super(itemView);
            dayOfWeekText = itemView.findViewById(R.id.tv_day_of_week);
            summaryIcon = itemView.findViewById(R.id.iv_summary);
            rainProbabilityText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }

    /**
     * The caller's list is held by reference, so changes to it appear here after the adapter is
     * notified.
     */
    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZoneId, ForecastClickListener listener) {
        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.listener = listener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false);
        return new DailyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        DataDay currentDay = days.get(position);

        // The day's time is multiplied by 1000L, which moves the arithmetic into long, so an int
        // seconds value such as 1,600,000,000 becomes 1,600,000,000,000 without overflow; "EEE"
        // asks for a short weekday name.
        String dayOfWeek = WeatherUtils.formatDate(currentDay.getTime() * 1000L, timeZoneId, "EEE");
        holder.dayOfWeekText.setText(dayOfWeek);

        int icon = WeatherUtils.getWeatherIcon(currentDay.getSummary(), currentDay.getIcon(), true);
        holder.summaryIcon.setImageResource(icon);

        StringBuilder textBuilder = new StringBuilder();
        try {
            // A null probability is treated as "0", and any string that fails to parse reaches the
            // catch, so the row shows 0% in both cases.
            String precipProb = currentDay.getPrecipProbability() == null ? "0" : currentDay.getPrecipProbability();
            // The fraction becomes a rounded percent: "0.5" gives 50 and "0.257" gives 26.
            int rain = Math.round(Float.parseFloat(precipProb) * 100);
            textBuilder.append(rain);
        } catch (NumberFormatException nfe) {
            textBuilder.append("0");
        }
        textBuilder.append("%");
        int rainIcon = WeatherUtils.getPrecipIcon(currentDay.getPrecipType());
        holder.rainIcon.setImageResource(rainIcon);
        holder.rainProbabilityText.setText(textBuilder.toString());

        // Only the weekday text is clickable. The position is captured when the row is bound, and
        // if no listener is set, taps do nothing.
        holder.dayOfWeekText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onViewItemSelected(view, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
