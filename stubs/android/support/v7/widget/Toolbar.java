// Stand-in for the Android Support Library 27 (appcompat-v7): android.support.v7.widget.Toolbar.
// Hands on to the framework's android.widget.Toolbar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
