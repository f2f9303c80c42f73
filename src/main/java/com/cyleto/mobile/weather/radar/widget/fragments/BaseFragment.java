package com.cyleto.mobile.weather.radar.widget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherListener;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.datachange.DataChangeListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.lifecycle.LifecycleListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.loading.LoadingListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.scroll.ScrollListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.visibility.VisibilityListener;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.FragmentRef;

/**
 * Registers with the five AdConstants notifiers and gives empty defaults for every listener
 * callback, so subclasses override only what they need.
 */
public class BaseFragment extends i implements p.a_2, WeatherListener, VisibilityListener, DataChangeListener, LoadingListener, ScrollListener, LifecycleListener {
    public Context appContext;
    /**
     * Captured once, when the fragment object is constructed.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private FragmentRef presenter;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // getActivityContext returns this value, so it stays null until a(Bundle) has run.
        appContext = m();
        presenter = new FragmentRef(this);

        // Each register here has a matching unregister in y(). Add or remove them in pairs.
        AdConstants.scrollNotifier.register(this);
        AdConstants.visibilityNotifier.register(this);
        AdConstants.lifecycleDispatcher.register(this);
        AdConstants.loadingNotifier.register(this);
        AdConstants.dataChangeNotifier.register(this);
    }

    @Override
    public void y() {
        // Unregistering happens before super.y().
        AdConstants.scrollNotifier.unregister(this);
        AdConstants.visibilityNotifier.unregister(this);
        AdConstants.lifecycleDispatcher.unregister(this);
        AdConstants.loadingNotifier.unregister(this);
        AdConstants.dataChangeNotifier.unregister(this);
        super.y();
    }

    @Override
    public Context getActivityContext() {
        return appContext;
    }

    @Override
    public void onVisibilityChanged() {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onLoadingChanged() {

    }

    @Override
    public void onScrolled() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void a(u error) {
    }

    @Override
    public void onWeatherError(RequestType requestType, int id, String error) {

    }

    @Override
    public void onWeatherSuccess(RequestType action, String data, String forecastId) {

    }

    public boolean is12HourFormat() {
        // parseBoolean is true only for "true" in any case. A missing or any other value reads as
        // false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivityContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivityContext()));
    }

    public void showToast(String msg) {
        // "" + msg shows a null message as the text "null". The toast uses
        // MainActivity.getInstance() rather than appContext.
        Toast.makeText(MainActivity.getInstance(), "" + msg, Toast.LENGTH_LONG).show();
    }
}
