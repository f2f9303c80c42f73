// Stand-in for the Android Support Library 27 (support-core-ui): android.support.v4.view.PagerAdapter.
// Hands on to the framework's own copy, com.android.internal.widget.PagerAdapter.
package android.support.v4.view;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {
}
