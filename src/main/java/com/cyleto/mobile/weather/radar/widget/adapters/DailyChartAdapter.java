/*
 * Adapter for the daily temperature bar chart. Each BarChartItem becomes a row with its minimum
 * and maximum temperature labels and a bar image. The bar's height is scaled from the item's
 * values against a fixed 165dp track.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.ChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView maxTempText;
        public TextView minTempText;
        public ImageView chartImage;

        public ChartViewHolder(View itemView) {
            super(itemView);
            maxTempText = itemView.findViewById(R.id.tv_temp_max);
            minTempText = itemView.findViewById(R.id.tv_temp_min);
            chartImage = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }

    public DailyChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false);
        return new ChartViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        StringBuilder minTempBuilder = new StringBuilder();
        StringBuilder maxTempBuilder = new StringBuilder();

        // Each label is built as a space plus the value and trimmed before display. On Lollipop
        // and later a marker character follows the number, while older versions show the bare
        // value.
        minTempBuilder.append(" ").append(items.get(position).tempMin);
        maxTempBuilder.append(" ").append(items.get(position).tempMax);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minTempBuilder.append("\u1d52");
            maxTempBuilder.append("\u1d52");
        }
        holder.minTempText.setText(minTempBuilder.toString().trim());
        holder.maxTempText.setText(maxTempBuilder.toString().trim());
        setBarHeight(holder.chartImage, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The result is assigned to the int params.height, so the math is integer math: height =
     * px(165dp) / progressMax * (progressMax - (max - tempMax)). At density 2, 330px / 20 = 16,
     * and with max 30 and tempMax 25 the bar is 16 * 15 = 240px. A zero progressMax or params that
     * are not LinearLayout's throw and are only logged, which leaves the old height in place.
     */
    private void setBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.height = UtilsLib.convertDPtoPixel(context, 165) / item.progressMax * (item.progressMax - (item.max - item.tempMax));
            view.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }
}
