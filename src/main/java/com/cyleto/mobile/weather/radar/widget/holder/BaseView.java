/*
 * Empty marker interface that bounds the view type a BasePresenter can hold.
 */
package com.cyleto.mobile.weather.radar.widget.holder;

public interface BaseView {
}
