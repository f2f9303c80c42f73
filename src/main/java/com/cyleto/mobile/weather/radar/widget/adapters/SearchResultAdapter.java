/*
 * ListView adapter that shows one row per place search result with its formatted address. Rows are
 * recycled through convertView, with a ViewHolder kept in each row's tag. Tapping a row's
 * container sends its position to the ForecastClickListener.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastClickListener;

import java.util.ArrayList;

/**
 * Provide search places UI
 */

public class SearchResultAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Address> addresses;

    private ForecastClickListener listener;

    public SearchResultAdapter(Context context, ArrayList<Address> addresses, ForecastClickListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View rowView = convertView;
        // A row is inflated only when nothing is recycled; the holder stored in its tag lets
        // reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_search_location, null);
            holder.infoText = rowView.findViewById(R.id.tv_info_location_search);
            holder.container = rowView.findViewById(R.id.ll_item_search);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Address result = addresses.get(position);

        holder.infoText.setText(result.getFormatted_address());

        // A new listener replaces the old one on every bind, so a reused row always reports its
        // current position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is not null-checked here.
                listener.onViewItemSelected(view, position, false);
            }
        });

        return rowView;
    }

    public class ViewHolder {
        TextView infoText;
        LinearLayout container;
    }
}
