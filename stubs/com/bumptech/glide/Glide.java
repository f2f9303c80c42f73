// Stand-in for Glide 4 (com.bumptech.glide.Glide): the entry point of a load, Glide.with(context).
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
