/*
 * Finds the device location from its IP address in up to two network steps and reports the result
 * to a WeatherListener. getAddressFromNetwork first checks for a stored API key; if none is stored
 * and none has been requested yet, fetchApiKey asks the gateway for one, saves it and calls
 * getAddressFromNetwork again. Each step posts a 10-second timeout Runnable on a Handler that
 * cancels the tagged request on the application's request queue and reports error -101 unless the
 * response callback comes first and removes it. The flags locating, apiKeyReady and networkIdle
 * track which step is in flight.
 */
package com.cyleto.mobile.weather.radar.widget.network;

import android.content.Context;
import android.os.Handler;

import com.cyleto.mobile.weather.radar.widget.BaseApplication;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFetcher {

    /**
     * Set when the key fetch starts and never cleared, so a later call with an empty stored key
     * goes straight to the lookup with an empty key instead of fetching again.
     */
    private boolean apiKeyRequested = false;
    private WeatherListener listener;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * Volatile because both the response callbacks and the timeout Runnables read and write them.
     */
    private volatile boolean locating = false;
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkIdle = true;

    /**
     * Timeout for each step in milliseconds: 10 * 1000 = 10 s.
     */
    private static int timeoutMs = 10 * 1000;

    private Handler handler;

    /**
     * Acts only if the lookup is still in flight; networkIdle is cleared when the lookup starts
     * and set back by its callback.
     */
    Runnable networkTimeout = new Runnable() {
        @Override
        public void run() {
            if (!networkIdle) {
                locating = false;
                networkIdle = true;
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable apiKeyTimeout = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyReady) {
                locating = false;
                apiKeyReady = true;
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    public LocationFetcher(WeatherListener listener) {
        this.listener = listener;
        // new Handler() binds to the Looper of the constructing thread, so this object must be
        // built on a thread that has one, such as the main thread.
        this.handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void getAddressFromNetwork(Context context) {
        if (context == null)
            return;

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // Empty stored key and no earlier attempt: fetch the key and return; fetchApiKey calls
        // this method again once a key is saved.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            fetchApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        networkIdle = false;
        locating = true;
        new GeocodeTask().sendRequestWithContext(context, UrlBuilder.getIpFindUrl(apiKey),
                "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        locating = false;
                        networkIdle = true;
                        // Both timeouts are removed so a timer that is still queued cannot report
                        // a second error after this result.
                        handler.removeCallbacks(networkTimeout);
                        handler.removeCallbacks(apiKeyTimeout);
                        if (success) {
                            DebugLog.logd("response: " + data);
                            // A successful response counts only if its text contains country_code;
                            // anything else, including a null payload, is reported as error -101.
                            if (data != null && !String.valueOf(data).isEmpty() && String.valueOf(data).contains("country_code")) {
                                listener.onWeatherSuccess(requestType, String.valueOf(data), "");
                            } else {
                                if (listener != null) {
                                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onWeatherError(requestType, -101, "Detect current location failed.");
                            }
                        }
                    }

                });
        // Replaces any queued timeout with a fresh network timeout, so at most one timer of each
        // kind is pending.
        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(apiKeyTimeout);
            handler.postDelayed(networkTimeout, timeoutMs);
        } catch (Exception ignored) {
        }
    }

    private void fetchApiKey(final Context context) {
        // Marked before sending, so a failed key fetch is not retried by later
        // getAddressFromNetwork calls.
        apiKeyRequested = true;
        apiKeyReady = false;
        locating = true;

        new GeocodeTask().sendRequest(UrlBuilder.getCurrentIpUrl(),
                "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        apiKeyReady = true;
                        handler.removeCallbacks(networkTimeout);
                        handler.removeCallbacks(apiKeyTimeout);
                        if (success) {
                            String apiKey = String.valueOf(data);
                            DebugLog.logd("apiKey received");

                            // Bodies that are empty or contain library error or exception text are
                            // treated as failure and are not saved as a key.
                            if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                                if (listener != null) {
                                    locating = false;
                                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
                                }
                                return;
                            }

                            // Saves only when the key differs from the stored one, then retries
                            // the lookup, which now finds a non-empty key.
                            if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                                PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                            }
                            getAddressFromNetwork(context);

                        } else {
                            locating = false;
                            if (listener != null) {
                                listener.onWeatherError(requestType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });
        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(apiKeyTimeout);
            // Starts the key-fetch timeout; the lookup step posts its own timeout later and
            // removes this one.
            handler.postDelayed(apiKeyTimeout, timeoutMs);
        } catch (Exception ignored) {
        }
    }

}
