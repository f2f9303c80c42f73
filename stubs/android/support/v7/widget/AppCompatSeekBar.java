// Stand-in for the Android Support Library 27 (appcompat-v7): android.support.v7.widget.AppCompatSeekBar.
// Hands on to the framework's android.widget.SeekBar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatSeekBar extends android.widget.SeekBar {
    public AppCompatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
