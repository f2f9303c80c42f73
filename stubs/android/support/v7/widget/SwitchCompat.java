// Stand-in for the Android Support Library 27 (appcompat-v7): android.support.v7.widget.SwitchCompat.
// Hands on to the framework's android.widget.Switch.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchCompat extends android.widget.Switch {
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
