// Stand-in for the Android Support Library 27 (appcompat-v7): android.support.v7.widget.AppCompatImageView.
// Hands on to the framework's android.widget.ImageView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatImageView extends android.widget.ImageView {
    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
