/*
 * Binds DataHour entries into RecyclerView rows from the item_hourly layout, showing a weather
 * icon, a localized time and a precipitation percentage beside an icon for the precipitation type;
 * no temperature is shown. The useWideLayout flag set at construction decides both the width and
 * the format of the time label. The narrow form is a 50 dp label with 24-hour time, and the wide
 * form uses WeatherHomeFragment.hourItemWidthDp with lower-case 12-hour time.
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
import com.cyleto.mobile.weather.radar.widget.fragments.WeatherHomeFragment;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.DayClickListener;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastChangeListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;

    private int timeOffset = 0;
    private boolean use12Hour;
    private boolean useWideLayout;
    private ForecastChangeListener clickListener;
    private DayClickListener listener;

    /**
     * Looks up the row's views once after inflation, so each bind only sets values on them.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText, rainText;
        public ImageView iconView, rainIcon;
        private LinearLayout layout;


        public HourlyViewHolder(View view) {
            super(view);

            timeText = view.findViewById(R.id.tvHourItem);
            iconView = view.findViewById(R.id.ivIconHourly);
            layout = view.findViewById(R.id.ll_hour);
            rainText = view.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = view.findViewById(R.id.iv_hourly_rain_probability);
        }

    }

    public int selectedPosition = 0;

    public HourlyAdapter(Context context
            , ArrayList<DataHour> hours
            , int timeOffset
            , boolean use12Hour
            , boolean useWideLayout
            , ForecastChangeListener forecastChangeListener
            , DayClickListener listener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.useWideLayout = useWideLayout;
        this.use12Hour = use12Hour;
        clickListener = forecastChangeListener;
        this.listener = listener;
    }

    @Override
    public HourlyAdapter.HourlyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // parameters while leaving RecyclerView to attach it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hourly, viewGroup, false);
        return new HourlyAdapter.HourlyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HourlyAdapter.HourlyViewHolder hourViewHolder, final int position) {
        // Get hour
        DataHour hour = hours.get(position);

        // Setup time view
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) hourViewHolder.timeText.getLayoutParams();
        int icon = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
        hourViewHolder.iconView.setImageResource(icon);

        // The cast of timeText's layout parameters above requires its parent in item_hourly to be
        // a LinearLayout. Widths are given in dp and converted to pixels with UtilsLib, so they
        // scale with screen density.
        if (!useWideLayout) {
            textParams.width = UtilsLib.convertDPtoPixel(context, 50);
            hourViewHolder.timeText.setText(TimeFormatter.formatDateLocalized(context, hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // The wide form lower-cases the 12-hour text and removes every literal dot, so 03:00
            // P.M. becomes 03:00 pm. The regex escapes the dot so that only real periods match,
            // not every character.
            textParams.width = UtilsLib.convertDPtoPixel(context, WeatherHomeFragment.hourItemWidthDp);
            hourViewHolder.timeText.setText(TimeFormatter.formatDateLocalized(context, hour.getTime() * 1000L, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        // Writing the changed parameters back applies the new width to the view, which may be a
        // recycled one.
        hourViewHolder.timeText.setLayoutParams(textParams);

        StringBuilder rainIntensity = new StringBuilder();
        // Treats the probability as a fraction string, so "0.5" shows as "50%". A null value
        // counts as "0". The value is rounded, so 28.9 shows as 29.
        try {
            float rainIntensityFloat = ((Float.parseFloat(hour.getPrecipProbability() == null ?
                    "0" : hour.getPrecipProbability())) * 100f);
            rainIntensity.append(Math.round(rainIntensityFloat));

        } catch (NumberFormatException e) {
            // Any string Float.parseFloat cannot read, such as "n/a", falls back to 0%.
            rainIntensity.append("0");
        }

        rainIntensity.append("%");
        // The precipitation icon depends only on the type, so it is shown even when the
        // probability is 0%.
        hourViewHolder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        hourViewHolder.rainText.setText(rainIntensity.toString());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in, which must be non-null.
        return hours.size();
    }

}
