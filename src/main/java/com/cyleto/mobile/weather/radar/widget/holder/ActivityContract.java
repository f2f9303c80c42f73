/*
 * Marker interface that adds nothing to BaseView; BaseActivity implements it.
 */
package com.cyleto.mobile.weather.radar.widget.holder;

public interface ActivityContract extends BaseView {
}
