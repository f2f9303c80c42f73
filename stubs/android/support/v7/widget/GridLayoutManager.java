// Stand-in for the Android Support Library 27 (recyclerview-v7): android.support.v7.widget.GridLayoutManager.
// Hands on to the framework's own copy, com.android.internal.widget.GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends com.android.internal.widget.GridLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
