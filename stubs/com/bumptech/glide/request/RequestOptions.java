// Stand-in for Glide 4 (com.bumptech.glide.request.RequestOptions): the options of a load.
package com.bumptech.glide.request;

import com.bumptech.glide.Priority;

public class RequestOptions {
    private int placeholderId;
    private boolean centerCrop;
    private Priority priority;

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    /** True once a transformation (here only centerCrop) was asked for. */
    public boolean isTransformationSet() {
        return centerCrop;
    }
}
