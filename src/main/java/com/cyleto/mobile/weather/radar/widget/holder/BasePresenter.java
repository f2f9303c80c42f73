/*
 * Holds one view between attachView and detachView; getView returns null while no view is
 * attached.
 */
package com.cyleto.mobile.weather.radar.widget.holder;

public abstract class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V v) {
        view = v;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
