/*
 * Shows widget previews as cards in a RecyclerView, each with the item's label, a preview image
 * and a background image loaded by Glide from drawable resource ids. RecyclerView calls
 * onCreateViewHolder, which inflates one row layout into a ViewHolder. It then calls
 * onBindViewHolder, which passes the position to the holder's bindPosition. The holder reads
 * widgetItems at that position through the enclosing adapter. The list is the caller's own, kept
 * by reference, so its size drives getItemCount. A tap on any card calls the listener's single
 * method, with no position passed.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.holder.BaseViewHolder;
import com.utility.DebugLog;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter {
    private List<WidgetPreviewInfo> widgetItems;
    private Context context;
    private OnPreviewClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only returns ViewHolder, a BaseViewHolder subclass.
        this.bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreviewInfo> widgetItems, OnPreviewClickListener listener) {
        this.context = context;
        this.widgetItems = widgetItems;
        this.listener = listener;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView, not the inflater, adds the row to parent.
        // The parent is still passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_app_widgets, parent, false);
        return new AppWidgetPreviewAdapter.ViewHolder(view);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public int getItemCount() {
        return this.widgetItems.size();
    }

    /**
     * Loads the drawable resId into imageView, center-cropped, with the same resource as
     * placeholder while the request runs. Any exception thrown while building or starting the
     * request is logged and not rethrown.
     */
    public void loadImage(Context context, int resId, ImageView imageView) {
        try {
            Glide.with(context).load(resId).apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(resId).priority(Priority.IMMEDIATE)).into(imageView);
        } catch (Exception exception) {
            DebugLog.loge(exception);
        }

    }

    /**
     * Callback for a tap on any preview card. It carries no item or position.
     */
    public interface OnPreviewClickListener {
        void onPreviewClick();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.card_view)
        CardView cardView;
        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;
        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;
        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBind() {
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            // The item supplies label, previewResId and backgroundResId. position must be within
            // widgetItems, or get throws.
            WidgetPreviewInfo item = AppWidgetPreviewAdapter.this.widgetItems.get(position);
            this.tvWidgetName.setText(item.label);
            AppWidgetPreviewAdapter.this.loadImage(AppWidgetPreviewAdapter.this.context, item.previewResId, this.ivWidgetPreview);
            AppWidgetPreviewAdapter.this.loadImage(AppWidgetPreviewAdapter.this.context, item.backgroundResId, this.ivBackgroundPreview);
            // A new click listener is set on each bind and replaces the one from the row this
            // holder showed before.
            this.cardView.setOnClickListener(view ->{
                onCardClick(view);
            });
        }

        private void onCardClick(View view) {
            // With a null listener, taps do nothing.
            if (AppWidgetPreviewAdapter.this.listener != null) {
                AppWidgetPreviewAdapter.this.listener.onPreviewClick();
            }

        }
    }
}
