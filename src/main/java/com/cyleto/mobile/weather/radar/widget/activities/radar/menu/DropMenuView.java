/*
 * A drop-down panel that lists radar types in a two-column grid and stores the chosen type in
 * preferences. Construction inflates the layout, loads the types and the saved type, then builds
 * the adapter with that type highlighted. Taps come back through selectType, which checks the
 * network before saving the type, updating the highlight and telling the host.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.activities.radar.adapter.RadarTypeAdapter;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.layers.RadarTypeSelector;
import com.cyleto.mobile.weather.radar.widget.holder.BaseFrameView;
import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseFrameView implements RadarTypeListener {
    private RadarTypeAdapter adapter;
    private Context context;
    /**
     * The host callback is a different RadarTypeListener from the menu interface this class
     * implements; only it receives the final choice.
     */
    private com.cyleto.mobile.weather.radar.widget.activities.radar.RadarTypeListener hostActivity;
    private List<RadarType> radarTypes;
    private RecyclerView recyclerView;
    private View rootView;
    private String selectedType;

    public DropMenuView(Context context, com.cyleto.mobile.weather.radar.widget.activities.radar.RadarTypeListener callback) {
        super(context);
        this.radarTypes = new ArrayList<>();
        // Stays empty until loadRadarTypes reads the stored preference.
        this.selectedType = "";
        this.hostActivity = callback;
        this.context = context;
        // Runs after the fields are set, because loading and the adapter both use context and
        // radarTypes.
        init();
    }

    public void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        setupRecyclerView();
    }

    // Loads the available radar types and falls back to the first one when none is saved
    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeSelector.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        if (selectedType.isEmpty()) {
            // RadarTypeSelector must return at least one type here, or get(0) throws.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupRecyclerView() {
        // Built after loadRadarTypes so the adapter starts with the saved type highlighted.
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void selectType(RadarType radarType) {
        // Without a connection the tap only shows a toast; the saved type, highlight and host stay
        // unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = radarType.type;
        // Saved before the host is told, so the preference already holds the new type when the
        // host reacts.
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        hostActivity.onRadarTypeSelected(radarType);
    }
}
