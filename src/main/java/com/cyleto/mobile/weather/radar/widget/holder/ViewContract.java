/*
 * Marker interface extending ActivityContract; BaseFrameView implements it.
 */
package com.cyleto.mobile.weather.radar.widget.holder;

public interface ViewContract extends ActivityContract {
}
