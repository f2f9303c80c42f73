// Stand-in for Glide 4 (com.bumptech.glide.RequestBuilder): puts the loaded resource into the
// ImageView, showing the placeholder first and scaling as the options ask.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

public class RequestBuilder {
    private final Context context;
    private final int resourceId;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        if (options.getPlaceholderId() != 0) view.setImageResource(options.getPlaceholderId());
        if (options.isTransformationSet()) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Synchronous here; Glide loads off the main thread.
        view.setImageDrawable(context.getDrawable(resourceId));
    }
}
