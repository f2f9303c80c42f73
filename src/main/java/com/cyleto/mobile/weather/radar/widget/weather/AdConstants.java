package com.cyleto.mobile.weather.radar.widget.weather;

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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide state: the ad slots and the ad views loaded into them, the forecast list types, and the
 * notifier registries through which a settings change reaches every screen that shows it.
 */
public class AdConstants {
    public static AdView bannerAdView;
    public static AdView pageBannerAdView;
    public static AdView exitDialogAdView;
    public static AdView bannerView;
    public static InterstitialAd giftInterstitial;
    public static boolean lockScreenShown;
    /**
     * HourlyListFragment increments this on each view creation.
     */
    public static int fragmentViewCount;

    /**
     * Ad unit ids of the banner slots. The app's own ids are not in its code; this is the ad
     * network's published test banner unit.
     */
    public static final String BOTTOM_AD = "ca-app-pub-3940256099942544/6300978111";
    /**
     * These aliases all equal BOTTOM_AD, so changing it changes every banner slot.
     */
    public static final String HOME_NATIVE_AD = BOTTOM_AD;
    public static final String adBannerSlot = BOTTOM_AD;
    public static final String bannerConfig = BOTTOM_AD;
    public static final String bannerAdUnitId = BOTTOM_AD;
    public static final String bannerAdUnit = BOTTOM_AD;

    /**
     * The feedback address the rate dialog offers.
     */
    public static final String rateDialogConfig = "support@developer.example";

    /**
     * Forecast types of WeatherDetailsAdapter.
     */
    public static final String DAILY = "DAILY";
    public static final String HOURLY = "HOURLY";
    /**
     * These are the forecast type strings; adSlot equals HOURLY too.
     */
    public static final String dailyListConfig = DAILY;
    public static final String hourlyListConfig = HOURLY;
    public static final String adSlot = HOURLY;

    /**
     * The listeners registered for one kind of event; each is held once, in registration order.
     */
    public static class Notifier<T> {
        /**
         * Copy-on-write lets a listener register or unregister during each without a
         * ConcurrentModificationException; the running loop still sees the old list.
         */
        private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

        public void register(T listener) {
            // addIfAbsent compares with equals, so registering an equal listener a second time is
            // ignored.
            listeners.addIfAbsent(listener);
        }

        public void unregister(T listener) {
            listeners.remove(listener);
        }

        /**
         * Package-private, so only code in this package, such as the notifiers below, dispatches.
         */
        void each(Call<T> call) {
            for (T listener : listeners) {
                call.on(listener);
            }
        }
    }

    interface Call<T> {
        void on(T listener);
    }

    /**
     * The lists hold strong references, so a screen stays reachable until it unregisters.
     */
    public static final Notifier<DataChangeListener> dataChangeNotifier = new Notifier<>();
    public static final Notifier<ScrollListener> scrollNotifier = new Notifier<>();
    public static final Notifier<VisibilityListener> visibilityNotifier = new Notifier<>();
    public static final Notifier<LoadingListener> loadingNotifier = new Notifier<>();
    public static final Notifier<LifecycleListener> lifecycleDispatcher = new Notifier<>();
    /**
     * Screens that redo their unit-dependent parts (the radar overlay): temperature and wind changes
     * reach LoadCallback, pressure and precipitation changes NetworkStateCallback.
     */
    public static final Notifier<LoadCallback> WeatherLoadNotifier = new Notifier<>();
    public static final Notifier<NetworkStateCallback> NetworkStateNotifier = new Notifier<>();

    /**
     * Temperature unit changed.
     */
    public static final CacheClearer WeatherCacheClearer = new CacheClearer();
    /**
     * Wind speed unit changed.
     */
    public static final Refresher WeatherRefresher = new Refresher();
    /**
     * Time or date format changed.
     */
    public static final FormatNotifier WeatherNotifier = new FormatNotifier();
    /**
     * Visibility listeners run first, then NetworkStateCallback.onNetworkConnected.
     */
    public static final Updater PressureUpdater = () -> {
        visibilityNotifier.each(VisibilityListener::onPressureUnitChanged);
        NetworkStateNotifier.each(NetworkStateCallback::onNetworkConnected);
    };
    /**
     * Loading listeners run first, then NetworkStateCallback.onNetworkDisconnected.
     */
    public static final Updater PrecipitationUpdater = () -> {
        loadingNotifier.each(LoadingListener::onPrecipitationUnitChanged);
        NetworkStateNotifier.each(NetworkStateCallback::onNetworkDisconnected);
    };
    /**
     * Called on every ACTION_TIME_TICK.
     */
    public static final TimeTickListener timeTickListener = () -> lifecycleDispatcher.each(LifecycleListener::updateTimeText);

    public static class CacheClearer extends Notifier<CacheClearCallback> {
        public void clear() {
            // The order is its own callbacks, then onTemperatureUnitChanged, then
            // LoadCallback.onLoadStarted.
            each(CacheClearCallback::onDataChanged);
            dataChangeNotifier.each(DataChangeListener::onTemperatureUnitChanged);
            WeatherLoadNotifier.each(LoadCallback::onLoadStarted);
        }
    }

    public static class Refresher extends Notifier<RefreshCallback> {
        public void refresh() {
            // Same pattern as clear: its own callbacks, then onWindUnitChanged, then
            // LoadCallback.onLoadFinished.
            each(RefreshCallback::onRefresh);
            scrollNotifier.each(ScrollListener::onWindUnitChanged);
            WeatherLoadNotifier.each(LoadCallback::onLoadFinished);
        }
    }

    public static class FormatNotifier extends Notifier<MainView> {
        /**
         * Both formats may have changed.
         */
        public void notifyChanged() {
            // Time runs first, then date.
            onTimeFormatChanged();
            onDateFormatChanged();
        }

        public void onTimeFormatChanged() {
            // Registered MainViews update before the lifecycle listeners hear of the change.
            each(MainView::updateTime);
            lifecycleDispatcher.each(LifecycleListener::onTimeFormatChanged);
        }

        public void onDateFormatChanged() {
            // A date format change reaches lifecycle listeners as onOffsetChanged, and nothing
            // else is told.
            lifecycleDispatcher.each(LifecycleListener::onOffsetChanged);
        }
    }

    public interface Updater {
        void update();
    }

    public interface TimeTickListener {
        void onTimeTick();
    }
}
