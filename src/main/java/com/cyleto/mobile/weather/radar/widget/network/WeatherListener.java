/*
 * Receives fetch results; in the shown fetchers errors use code -101, often with an empty message.
 */
package com.cyleto.mobile.weather.radar.widget.network;

public interface WeatherListener {
    void onWeatherSuccess(RequestType requestType, final String weatherData, String requestTag);

    void onWeatherError(RequestType requestType, int errorCode, String errorMessage);
}
