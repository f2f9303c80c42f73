// Stand-in for the Android Support Library 27 (design): android.support.design.widget.AppBarLayout.
// A vertical LinearLayout that holds the app bar's children.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
