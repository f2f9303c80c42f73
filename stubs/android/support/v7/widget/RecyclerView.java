// Stand-in for the Android Support Library 27 (recyclerview-v7): android.support.v7.widget.RecyclerView.
// Hands on to the framework's own copy, com.android.internal.widget.RecyclerView (Adapter, ViewHolder and the other nested types come by inheritance).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends com.android.internal.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
