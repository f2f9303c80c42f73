/*
 * A FrameLayout base for custom views. When it is built with a BaseActivity as context, it keeps
 * that activity and calls onViewAttached on it; otherwise getBaseActivity returns null. Subclasses
 * supply setupRecyclerView, which this class never calls itself.
 */
package com.cyleto.mobile.weather.radar.widget.holder;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements ViewContract {
    private BaseActivity activity;

    protected abstract void setupRecyclerView();

    public BaseFrameView(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            this.activity.onViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return this.activity;
    }
}
