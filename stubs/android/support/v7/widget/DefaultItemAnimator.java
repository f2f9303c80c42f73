// Stand-in for the Android Support Library 27 (recyclerview-v7): android.support.v7.widget.DefaultItemAnimator.
// Hands on to the framework's own copy, com.android.internal.widget.DefaultItemAnimator.
package android.support.v7.widget;

public class DefaultItemAnimator extends com.android.internal.widget.DefaultItemAnimator {
}
