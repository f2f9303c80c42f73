/*
 * Base fragment that keeps itself subscribed to five shared notifiers from onCreate to onDestroy
 * and gives empty defaults for every callback of those, the weather and the Volley listener
 * interfaces. onCreate stores the host activity as the context, wraps the fragment in a
 * FragmentRef and registers it with the notifiers held in static fields of AdConstants; onDestroy
 * removes it from the same notifiers. Subclasses override only the callbacks they need and can use
 * the preference helpers, which read boolean flags stored as strings.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class BaseFragment extends Fragment implements Response.ErrorListener, WeatherListener, VisibilityListener, DataChangeListener, LoadingListener, ScrollListener, LifecycleListener {
    public Context activityContext;
    /**
     * Evaluated once when the fragment object is constructed, before it is attached, so it holds
     * whatever MainActivity.getInstance() returned at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private FragmentRef presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivityContext returns this value, so it stays null until onCreate has run.
        activityContext = getActivity();
        presenter = new FragmentRef(this);

        // Each register here has a matching unregister in onDestroy(). Add or remove them in pairs.
        AdConstants.scrollNotifier.register(this);
        AdConstants.visibilityNotifier.register(this);
        AdConstants.lifecycleDispatcher.register(this);
        AdConstants.loadingNotifier.register(this);
        AdConstants.dataChangeNotifier.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering happens before super.onDestroy().
        AdConstants.scrollNotifier.unregister(this);
        AdConstants.visibilityNotifier.unregister(this);
        AdConstants.lifecycleDispatcher.unregister(this);
        AdConstants.loadingNotifier.unregister(this);
        AdConstants.dataChangeNotifier.unregister(this);
        super.onDestroy();
    }

    public Context getActivityContext() {
        return activityContext;
    }

    /**
     * The unit, format, offset and time-text callbacks do nothing here; a subclass overrides those
     * whose display depends on that setting.
     */
    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    @Override
    public void onWindUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onOffsetChanged() {

    }

    @Override
    public void updateTimeText() {

    }

    /**
     * Volley error callback; ignored unless a subclass overrides it.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /**
     * Weather callbacks are empty defaults, so a fragment that starts a weather request must
     * override them to see the result.
     */
    @Override
    public void onWeatherError(RequestType requestType, int id, String error) {

    }

    @Override
    public void onWeatherSuccess(RequestType action, String data, String forecastId) {

    }

    /**
     * Boolean.parseBoolean is true only for the text "true" in any letter case, so a missing,
     * different or null value gives false. It passes activityContext, which is null before
     * onCreate.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivityContext()));
    }

    /**
     * Same rule as is12HourFormat: only a stored "true", in any case, gives true.
     */
    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivityContext()));
    }

    public void showToast(String msg) {
        // "" + msg shows a null message as the text "null". The toast uses
        // MainActivity.getInstance() rather than activityContext.
        Toast.makeText(MainActivity.getInstance(), "" + msg, Toast.LENGTH_LONG).show();
    }
}
