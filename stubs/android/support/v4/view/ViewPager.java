// Stand-in for the Android Support Library 27 (support-core-ui): android.support.v4.view.ViewPager.
// Hands on to the framework's own copy, com.android.internal.widget.ViewPager (whose nested
// OnPageChangeListener it inherits), and stacks the listeners added with addOnPageChangeListener
// (removeOnPageChangeListener takes one off).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class ViewPager extends com.android.internal.widget.ViewPager {
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The combined listener is installed with setOnPageChangeListener, so a later
     * setOnPageChangeListener call replaces it and the added listeners stop hearing events; in the
     * library the two kinds of listener are kept apart.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (mListeners.isEmpty()) {
            setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            });
        }
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }
}
