// Stand-in for the Android Support Library 27 (cardview-v7): android.support.v7.widget.CardView.
// A FrameLayout that holds the card's content.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends android.widget.FrameLayout {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
