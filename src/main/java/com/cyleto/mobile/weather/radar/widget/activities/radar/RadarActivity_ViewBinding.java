/*
 * Connects RadarActivity's view fields and click methods to the views in a given source hierarchy.
 * The constructor finds each id, casts it to the field's type and stores it on the target. For
 * each clickable id it also keeps the view in a private field and sets a DebouncingOnClickListener
 * that calls the matching activity method. unbind undoes both steps: it nulls the activity's
 * twelve view fields, removes the eight click listeners and can run only once. The constructor and
 * unbind follow the same list, so a binding added to one must also be added to the other.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind uses this to detect a second call.
     */
    private RadarActivity target;

    /**
     * These views are kept only so unbind can remove their listeners; the last three belong to ids
     * that have a click method but no activity field.
     */
    private View tvAddressRadarView;
    private View ivDropMenuView;
    private View ivCloseRadarView;
    private View ivPreviousRadarView;
    private View ivNextRadarView;
    private View btnMenuRadarView;
    private View fabWeatherForecastView;
    private View btnRadarReloadView;

    public RadarActivity_ViewBinding(RadarActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, and puts this description text in its
        // message.
        view = Utils.findRequiredView(source, R.id.tv_address_radar, "field 'tvAddressRadar' and method 'onOpenMyLocation'");
        // castView fails with the same kind of message if the view is not a TextView.
        target.tvAddressRadar = Utils.castView(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        tvAddressRadarView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onOpenMyLocation();
                    }
                });

        // For views without a click method, the find and the cast happen in one call.
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        ivDropMenuView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onShowMenuRadarOverlayType();
                    }
                });
        // The close icon calls the same toggle method as the drop icon.
        view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        ivCloseRadarView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onShowMenuRadarOverlayType();
                    }
                });
        // The remaining fields are plain lookups with no listener.
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
        target.drawerLayoutRadar = Utils.findRequiredViewAsType(source, R.id.drawer_layout_radar, "field 'drawerLayoutRadar'", DrawerLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_previous_radar, "field 'ivPreviousRadar' and method 'onPreviousAddress'");
        target.ivPreviousRadar = Utils.castView(view, R.id.iv_previous_radar, "field 'ivPreviousRadar'", ImageView.class);
        ivPreviousRadarView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onPreviousAddress();
                    }
                });
        view = Utils.findRequiredView(source, R.id.iv_next_radar, "field 'ivNextRadar' and method 'onNextAddress'");
        target.ivNextRadar = Utils.castView(view, R.id.iv_next_radar, "field 'ivNextRadar'", ImageView.class);
        ivNextRadarView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onNextAddress();
                    }
                });
        // The next three ids are bound only to methods, so nothing is assigned on the activity.
        view = Utils.findRequiredView(source, R.id.btn_menu_radar, "method 'onMenuClicked'");
        btnMenuRadarView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onMenuClicked();
                    }
                });
        view = Utils.findRequiredView(source, R.id.fab_weather_forecast, "method 'onShowWeatherForecast'");
        fabWeatherForecastView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onShowWeatherForecast();
                    }
                });
        view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onReload'");
        btnRadarReloadView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onReload();
                    }
                });
    }

    @Override
    public void unbind() {
        // Reads target into a local and clears the field first, so a second unbind throws
        // IllegalStateException.
        RadarActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing these fields is what makes the activity's null checks on rlProgress and
        // webViewRadar take effect after unbinding.
        target.tvAddressRadar = null;
        target.tvTypeRadar = null;
        target.ivDropMenu = null;
        target.ivCloseRadar = null;
        target.webViewRadar = null;
        target.tvProgress = null;
        target.rlProgress = null;
        target.frDropMenuRadar = null;
        target.llAdsRadar = null;
        target.drawerLayoutRadar = null;
        target.ivPreviousRadar = null;
        target.ivNextRadar = null;

        // Each kept view's listener holds the activity, so removing the listener drops that
        // reference.
        tvAddressRadarView.setOnClickListener(null);
        tvAddressRadarView = null;
        ivDropMenuView.setOnClickListener(null);
        ivDropMenuView = null;
        ivCloseRadarView.setOnClickListener(null);
        ivCloseRadarView = null;
        ivPreviousRadarView.setOnClickListener(null);
        ivPreviousRadarView = null;
        ivNextRadarView.setOnClickListener(null);
        ivNextRadarView = null;
        btnMenuRadarView.setOnClickListener(null);
        btnMenuRadarView = null;
        fabWeatherForecastView.setOnClickListener(null);
        fabWeatherForecastView = null;
        btnRadarReloadView.setOnClickListener(null);
        btnRadarReloadView = null;
    }
}
