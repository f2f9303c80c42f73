/*
 * Lists radar types in a RecyclerView, one title and icon per item, and highlights the item whose
 * type matches selectedType, ignoring case. The matching item gets the active icon, the active
 * background and black text, while every other item gets the normal icon, the normal background
 * and white text. A tap on any item is only passed to the RadarTypeListener. The highlight moves
 * only when setSelectedType is called, which redraws all items.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.activities.radar.menu.RadarTypeListener;
import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {
    private Context context;
    private String selectedType;
    private RadarTypeListener listener;
    private List<RadarType> types;

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Redraws every item because both the old and the new selected item change look.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // All items share the one item_menu_drop layout.
        return 0;
    }

    /**
     * The list is kept as given, so the caller's later changes to it show up after the next notify
     * call.
     */
    public RadarTypeAdapter(Context context, List<RadarType> types, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new RadarTypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_drop, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder radarTypeViewHolder, int position) {
        final RadarType radarType = types.get(position);
        radarTypeViewHolder.titleView.setText(radarType.title);
        // A null selectedType matches nothing, so no item is highlighted; each radarType.type must
        // be non-null.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            radarTypeViewHolder.iconView.setImageResource(radarType.iconActive);
            radarTypeViewHolder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            radarTypeViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            radarTypeViewHolder.iconView.setImageResource(radarType.icon);
            radarTypeViewHolder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            radarTypeViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        radarTypeViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the tapped type on without changing the highlight here.
                listener.selectType(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Looks up its three views once so each bind only sets values on them.
     */
    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_type_map_radar);
            this.iconView = view.findViewById(R.id.iv_type_map_radar);
            this.container = view.findViewById(R.id.view_type_radar_item);
        }
    }
}
