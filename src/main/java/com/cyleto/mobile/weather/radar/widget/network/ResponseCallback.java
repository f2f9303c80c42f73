/*
 * One-method callback for a finished request: a success flag plus the response payload.
 */
package com.cyleto.mobile.weather.radar.widget.network;

public interface ResponseCallback {
    void onResult(boolean success, Object data);
}
