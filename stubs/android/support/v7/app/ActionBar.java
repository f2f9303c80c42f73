// Stand-in for the Android Support Library 27 (appcompat-v7): android.support.v7.app.ActionBar.
// Wraps the framework's android.app.ActionBar of the activity.
package android.support.v7.app;

public class ActionBar {
    final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setTitle(int resId) {
        mBar.setTitle(resId);
    }
}
