/*
 * Registers one recording Screen with ten AdConstants notifier registries, fires six triggers and
 * compares the recorded labels against one expected list. Each registry gets the screen twice, yet
 * every label must appear once, so a repeated register must not lead to repeated calls. Each
 * registry then gets a single unregister, and a second round of firing must record nothing. The
 * registries are static, so the screen stays registered for any later test in the same JVM if the
 * first assertion fails before the unregister loop.
 */
package com.cyleto.mobile.weather.radar.widget.weather;

import static org.junit.Assert.assertEquals;

import com.cyleto.mobile.weather.radar.widget.weather.callback.cache.CacheClearCallback;
import com.cyleto.mobile.weather.radar.widget.weather.callback.load.LoadCallback;
import com.cyleto.mobile.weather.radar.widget.weather.callback.network.NetworkStateCallback;
import com.cyleto.mobile.weather.radar.widget.weather.callback.refresh.RefreshCallback;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.datachange.DataChangeListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.lifecycle.LifecycleListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.loading.LoadingListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.scroll.ScrollListener;
import com.cyleto.mobile.weather.radar.widget.weather.notifiers.visibility.VisibilityListener;
import com.cyleto.mobile.weather.radar.widget.weather.ui.main.MainView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The notifier registries call each registered screen once per change, and stop after unregister. */
public class AdConstantsTest {

    /**
     * Every callback of the ten interfaces appends a fixed label; the labels are only markers
     * matched against the expected string. onStart and onStop record nothing, so lifecycle
     * dispatch leaves no trace in the list.
     */
    static class Screen implements CacheClearCallback, RefreshCallback, MainView, DataChangeListener, ScrollListener,
            LifecycleListener, VisibilityListener, LoadingListener, LoadCallback, NetworkStateCallback {
        final List<String> calls = new ArrayList<>();

        public void onDataChanged() { calls.add("data"); }
        public void onRefresh() { calls.add("refresh"); }
        public void updateTime() { calls.add("time"); }
        public void onStart() { }
        public void onStop() { }
        public void onTemperatureUnitChanged() { calls.add("temperature"); }
        public void onWindUnitChanged() { calls.add("wind"); }
        public void onTimeFormatChanged() { calls.add("timeFormat"); }
        public void onOffsetChanged() { calls.add("dateFormat"); }
        public void updateTimeText() { calls.add("tick"); }
        public void onPressureUnitChanged() { calls.add("pressure"); }
        public void onPrecipitationUnitChanged() { calls.add("precipitation"); }
        public void onLoadStarted() { calls.add("radarTemperature"); }
        public void onLoadFinished() { calls.add("radarWind"); }
        public void onNetworkConnected() { calls.add("radarPressure"); }
        public void onNetworkDisconnected() { calls.add("radarPrecipitation"); }
    }

    /**
     * The expected list's order follows from the order of these six calls together with the order
     * in which each trigger reaches the screen's callbacks; reordering them changes the string
     * that must match.
     */
    private static void fireAll() {
        AdConstants.WeatherCacheClearer.clear();
        AdConstants.WeatherRefresher.refresh();
        AdConstants.WeatherNotifier.notifyChanged();
        AdConstants.PressureUpdater.update();
        AdConstants.PrecipitationUpdater.update();
        AdConstants.timeTickListener.onTimeTick();
    }

    /**
     * The array holds Notifier without type arguments, so register and unregister are raw calls,
     * and this annotation silences the unchecked warnings they raise.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void registeredScreensAreCalledUntilUnregistered() {
        Screen screen = new Screen();
        AdConstants.Notifier[] registries = {AdConstants.WeatherCacheClearer, AdConstants.WeatherRefresher,
                AdConstants.WeatherNotifier, AdConstants.dataChangeNotifier, AdConstants.scrollNotifier,
                AdConstants.lifecycleDispatcher, AdConstants.visibilityNotifier, AdConstants.loadingNotifier,
                AdConstants.WeatherLoadNotifier, AdConstants.NetworkStateNotifier};
        for (AdConstants.Notifier registry : registries) {
            registry.register(screen);
            // The second register of the same screen is deliberate: the assertion below allows
            // each label once, which fails if a registry keeps duplicates.
            registry.register(screen);
        }
        fireAll();
        // The list has fourteen labels, one for every recording callback of Screen; onStart and
        // onStop are absent because they record nothing.
        assertEquals("[data, temperature, radarTemperature, refresh, wind, radarWind, time, timeFormat, dateFormat, "
                + "pressure, radarPressure, precipitation, radarPrecipitation, tick]",
                screen.calls.toString());

        for (AdConstants.Notifier registry : registries) {
            // Only one unregister per registry, after two registers; the empty list below requires
            // that it remove the screen entirely.
            registry.unregister(screen);
        }
        screen.calls.clear();
        fireAll();
        assertEquals("[]", screen.calls.toString());
    }
}
