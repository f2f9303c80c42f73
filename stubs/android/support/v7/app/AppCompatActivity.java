// Stand-in for the Android Support Library 27 (appcompat-v7): android.support.v7.app.AppCompatActivity.
// Activities use framework themes without an action bar: setSupportActionBar hands the Toolbar on
// to the framework's setActionBar, and getSupportActionBar wraps getActionBar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // Wraps anew per call; the library keeps one.
        return bar == null ? null : new ActionBar(bar);
    }

    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
