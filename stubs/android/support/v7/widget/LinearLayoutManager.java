// Stand-in for the Android Support Library 27 (recyclerview-v7): android.support.v7.widget.LinearLayoutManager.
// Hands on to the framework's own copy, com.android.internal.widget.LinearLayoutManager.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends com.android.internal.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
