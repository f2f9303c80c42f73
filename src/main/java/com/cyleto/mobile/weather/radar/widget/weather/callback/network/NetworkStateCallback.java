package com.cyleto.mobile.weather.radar.widget.weather.callback.network;

/**
 * Registered with AdConstants.NetworkStateNotifier: the network comes or goes.
 */
public interface NetworkStateCallback {
    /**
     * PressureUpdater calls this on a pressure unit change.
     */
    void onNetworkConnected();

    /**
     * PrecipitationUpdater calls this on a precipitation unit change.
     */
    void onNetworkDisconnected();
}
