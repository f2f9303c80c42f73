/*
 * A RecyclerView holder that records the position it is bound to and then calls the subclass's
 * onBind, so callers should bind through bindPosition.
 */
package com.cyleto.mobile.weather.radar.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int position;

    protected abstract void onBind();

    public BaseViewHolder(View view) {
        super(view);
    }

    public void bindPosition(int position) {
        this.position = position;
        onBind();
    }
}
