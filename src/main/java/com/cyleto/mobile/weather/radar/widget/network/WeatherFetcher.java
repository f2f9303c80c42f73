/*
 * Requests forecast data through the gateway and reports the raw JSON text to a WeatherListener.
 * There are two channels of the same shape: requestWeather for the current forecast and
 * requestHourlyWeather for a forecast at a given time. Each has its own pending flag, its own
 * Handler and a 10-second timeout Runnable that cancels its tagged request and reports error -101.
 * getWeatherData and getHourlyWeatherData throttle on the caller's last update time and then both
 * go through requestWeather. A response counts as data only if it contains both timezone and
 * hourly.
 */
package com.cyleto.mobile.weather.radar.widget.network;

import android.os.Handler;
import android.util.Log;

import com.cyleto.mobile.weather.radar.widget.BaseApplication;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WeatherFetcher {
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean weatherPending = false;
    private boolean hourlyPending = false;
    /**
     * Returned as the tag in onWeatherSuccess on the current-forecast channel; the hourly channel
     * returns hourTime instead.
     */
    private String requestTag = "";
    /**
     * Both Handlers bind to the Looper of the thread that builds this object.
     */
    private Handler handler = new Handler();
    private Handler hourlyHandler = new Handler();
    private WeatherListener listener;

    public WeatherFetcher(WeatherListener listener) {
        this.listener = listener;
    }

    public WeatherFetcher(RequestType type, WeatherListener listener) {
        this.listener = listener;
        this.requestType = type;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Lets a caller set or reset the busy flag of the current-forecast channel, which decides
     * whether requestWeather accepts a new request.
     */
    public void setWeatherPending(boolean weatherPending) {
        this.weatherPending = weatherPending;
    }

    Runnable weatherTimeout = new Runnable() {
        @Override
        public void run() {
            if (weatherPending) {
                weatherPending = false;
                DebugLog.loge("Cancel get weather data");
                // The tag is built the same way as in requestWeather, so only this channel's
                // request for the current requestType is cancelled.
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());
                if (listener != null) {
                    listener.onWeatherError(requestType, -101, "");
                }
            }
        }
    };

    Runnable hourlyTimeout = new Runnable() {
        @Override
        public void run() {
            if (hourlyPending) {
                hourlyPending = false;
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());
                if (listener != null) {
                    listener.onWeatherError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    public void getWeatherData(double lat, double lon, long lastUpdated) {
        DebugLog.loge("getWeatherData");
        // Skips the request while the last update is under 15 minutes old (1000*60*15 = 900000
        // ms): an update 10 minutes ago reports error -101 at once, while 0 or a negative value
        // counts as never updated and passes.
        if (lastUpdated > 0 && (System.currentTimeMillis() - lastUpdated) < 1000 * 60 * 15) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: \nCurrent Time: "
                    + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + UtilsLib.getDateTime(lastUpdated, "HH:mm:ss"));
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
            return;
        }

        requestWeather(lat, lon);
    }


    public void getHourlyWeatherData(double lat, double lon, long lastUpdated) {
        // Uses the same check with a 30-minute window (1800000 ms), then issues the same
        // current-forecast request as getWeatherData, reported under requestType.
        if (lastUpdated > 0 && (System.currentTimeMillis() - lastUpdated) < 1000 * 60 * 30) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: \nCurrent Time: "
                    + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + UtilsLib.getDateTime(lastUpdated, "HH:mm:ss"));
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
            return;
        }

        requestWeather(lat, lon);
    }

    private void requestWeather(double lat, double lon) {
        // Allows one current-forecast request at a time; a call while one is pending reports error
        // -101 instead of queuing.
        if (weatherPending) {
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
            return;
        }
        weatherPending = true;
        new GeocodeTask().sendRequest(UrlBuilder.getForecastUrl(lat, lon),
                "GET_WEATHER_DATA" + requestType.toString(), true, new ResponseCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        weatherPending = false;
                        if (success) {
                            String response = String.valueOf(data);
                            // Only a body that mentions both timezone and hourly reaches
                            // onWeatherSuccess; anything else reports error -101.
                            if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                                if (listener != null) {
                                    listener.onWeatherSuccess(requestType, response, requestTag);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onWeatherError(requestType, -101, "");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onWeatherError(requestType, -101, "");
                            }
                        }
                    }
                });

        if (handler == null) {
            handler = new Handler();
        }
        // Removing before posting keeps one timeout queued and restarts the 10 s window for each
        // new request.
        handler.removeCallbacks(weatherTimeout);
        handler.postDelayed(weatherTimeout, 10 * 1000);
    }

    public void requestHourlyWeather(double lat, double lon, long hourTime) {
        // Same single-request rule as requestWeather, tracked separately so both channels can be
        // in flight together.
        if (hourlyPending) {
            if (listener != null) {
                listener.onWeatherError(hourlyRequestType, -101, "");
            }
            return;
        }
        hourlyPending = true;
        new GeocodeTask().sendRequest(UrlBuilder.getTimeMachineUrl(lat, lon, hourTime),
                "GET_WEATHER_DATA" + hourlyRequestType.toString(), true, new ResponseCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        hourlyPending = false;
                        if (success) {
                            String response = String.valueOf(data);
                            if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                                if (listener != null) {
                                    // The requested hourTime comes back as the tag text, e.g. 3600
                                    // becomes "3600".
                                    listener.onWeatherSuccess(hourlyRequestType, response, String.valueOf(hourTime));
                                }
                            } else {
                                if (listener != null) {
                                    listener.onWeatherError(hourlyRequestType, -101, "");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onWeatherError(hourlyRequestType, -101, "");
                            }
                        }
                    }
                });

        if (hourlyHandler == null) {
            hourlyHandler = new Handler();
        }
        hourlyHandler.removeCallbacks(hourlyTimeout);
        // Restarts this channel's 10 s timeout; it is independent of the current-forecast timer.
        hourlyHandler.postDelayed(hourlyTimeout, 10 * 1000);
    }
}
